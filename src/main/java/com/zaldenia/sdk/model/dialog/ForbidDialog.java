/*
 * Blocks play with a single button, and both that button and the back key run exit, so the dialog
 * cannot be dismissed back into the game.
 */
package com.zaldenia.sdk.model.dialog;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.manager.ConfigManager;

/**
 * Shown when init answers status 2: the game may not be played. Closing it ends the game.
 */
public class ForbidDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_dialog_tips);
        ((TextView) findViewById(R.id.tv_tips_message)).setText(R.string.sp_forbid_tips);
        findViewById(R.id.tv_tips_ok).setOnClickListener(v -> exit());
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never just closes the activity.
        exit();
    }

    private void exit() {
        // ConfigManager's exit step runs first, then System.exit(0) ends the process, so nothing
        // after it runs.
        ConfigManager.CONFIG_MANAGER.realToExit();
        System.exit(0);
    }
}
