package com.zaldenia.sdk.model.dialog;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;

/**
 * Shown on reply code 10008: the session has expired. The button ends the session here and tells
 * the game that the user logged out, so that it logs in again; the saved account is kept for the
 * auto-login.
 */
public class LoginTokenDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_dialog_tips);
        ((TextView) findViewById(R.id.tv_tips_message)).setText(R.string.code_10008);
        findViewById(R.id.tv_tips_ok).setOnClickListener(v -> {
            SPGameSdk sdk = SPGameSdk.GAME_SDK;
            // Tokens and the login flag are cleared before the game hears logOut, so a login it
            // starts from there begins logged out.
            sdk.getTokenLogic().clearToken(this);
            sdk.setLogin(false);
            // A game that set no login listener gets no signal here.
            if (sdk.getiLoginListener() != null) {
                sdk.getiLoginListener().logOut();
            }
            finish();
        });
    }
}
