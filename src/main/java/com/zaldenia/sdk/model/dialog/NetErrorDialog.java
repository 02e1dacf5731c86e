package com.zaldenia.sdk.model.dialog;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldenia.sdk.R;

/**
 * Tells the player that the server refused the request as too frequent (HTTP 429); the button
 * closes it.
 */
public class NetErrorDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_dialog_tips);
        ((TextView) findViewById(R.id.tv_tips_message)).setText(R.string.code_429);
        // The button only closes the dialog; the refused request is not sent again.
        findViewById(R.id.tv_tips_ok).setOnClickListener(v -> finish());
    }
}
