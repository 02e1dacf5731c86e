package com.zaldenia.sdk.model.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.IUnbindEmailListener;

import account.bindemail.EmailInputFragment;
import account.bindemail.UnbindWarmFragment;
import app.account.bind.BindEmailActivity;
import util.ActivityStack;
import util.PrefsStore;

/**
 * Binds an email to the account, in steps: the guest warning (UnbindWarmFragment), the email
 * that the code is sent to (EmailInputFragment), then the code and password (BindEmailActivity).
 * The warning is skipped when opened with "Y" (the user asked to bind) or when the player chose
 * not to be reminded. When it closes, the listener of SPGameSdk.openEmailBind hears whether the
 * account now has an email.
 */
public class UserbindEmailActivity extends AppCompatActivity implements IUnbindEmailListener {
    private static final int BIND_EMAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_main);
        // On re-creation the fragment manager restores the step already shown, so adding one here
        // would stack a second.
        if (savedInstanceState != null) {
            return;
        }
        // Either the caller's "Y" or the stored "don't remind" choice skips the warning.
        if ("Y".equals(getIntent().getStringExtra(IntentTool.strType))
                || "Y".equals(PrefsStore.getInstance().getString("setting_file", "unbindIgnore", this))) {
            open("openInputEmail", "");
        } else {
            UnbindWarmFragment warning = new UnbindWarmFragment();
            warning.setListener(this);
            show(warning);
        }
    }

    @Override
    public void open(String action, String data) {
        if ("openInputEmail".equals(action)) {
            EmailInputFragment input = new EmailInputFragment();
            input.setListener(this);
            show(input);
        } else if ("openBindEmail".equals(action)) {
            // data from the step that asked for binding is passed on under strType.
            startActivityForResult(new Intent(this, BindEmailActivity.class).putExtra(IntentTool.strType, data), BIND_EMAIL);
        }
    }

    @Override
    public void close(String action) {
        // Any close action ends the whole flow; the action name is not read.
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a bound email closes the screen. Otherwise the current step stays shown.
        if (requestCode == BIND_EMAIL && isBound()) {
            ActivityStack.getInstance().finishActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IEmailBindResult result = SPGameSdk.GAME_SDK.getiEmailBindResult();
        // Only a real finish reports, not a re-creation. The listener is cleared first, so it
        // hears at most once.
        if (isFinishing() && result != null) {
            SPGameSdk.GAME_SDK.setiEmailBindResult(null);
            if (isBound()) {
                result.resultBindEmailSuccess();
            } else {
                result.resultBindEmailFail();
            }
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.sp_main_content, fragment).commit();
    }

    /**
     * Bound means the stored email is non-empty, whichever step stored it.
     */
    private boolean isBound() {
        return !TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getEmail(this));
    }
}
