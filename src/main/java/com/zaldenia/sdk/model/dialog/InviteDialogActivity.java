/*
 * The layout comes from getLayoutViewId, and baseInit wires the two buttons. Submit checks that
 * the trimmed code is not empty and that the network check passes before SPGameSdkLogic.bindCode
 * sends it. The reply arrives in onSuccueesData under the tag bindCode.
 */
package com.zaldenia.sdk.model.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdkLogic;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;

import util.ActivityStack;
import util.ToastUtil;

/**
 * Binds a friend's invite code to the account (points/bind-code). Opened by the points mall with
 * request code 5001; answers 5000 once the code is bound, so the mall hides its bind entry.
 */
public class InviteDialogActivity extends CommonActivity<SPGameSdkLogic> {
    private EditText codeInput;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_dialog_invite;
    }

    @Override
    public void baseInit() {
        codeInput = findViewById(R.id.et_invite_code);
        // Both buttons go to onClick, which tells them apart by view id.
        setListener(findViewById(R.id.tv_invite_submit));
        setListener(findViewById(R.id.tv_invite_close));
    }

    @Override
    public void subscribeEvent(Object object) {
    }

    @Override
    public SPGameSdkLogic createPresenter() {
        return new SPGameSdkLogic(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_invite_close) {
            ActivityStack.getInstance().finishActivity(this);
        } else if (v.getId() == R.id.tv_invite_submit) {
            // Trimmed, so a code made only of spaces counts as empty and is refused with a toast.
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast(this, R.string.sp_invite_code_empty);
                return;
            }
            // When ConfigManager's network check fails, nothing is sent and the dialog stays open.
            if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) {
                return;
            }
            presenter.bindCode(this, code);
        }
    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String type) {
        super.onSuccueesData(code, msg, data, type);
        // Replies with any other tag are ignored here.
        if (!"bindCode".equals(type)) {
            return;
        }
        // Only code 200 closes the screen with result 5000; any other code shows its message
        // through ToastUtil.showCode and leaves the dialog open for another try.
        if (code == 200) {
            setResult(5000);
            ActivityStack.getInstance().finishActivity(this);
        } else {
            ToastUtil.showCode(this, code);
        }
    }

    @Override
    public void failData(int code, String msg, String type) {
        super.failData(code, msg, type);
        // A transport error shows the exception's message text, and the dialog stays open.
        ToastUtil.showToast(this, msg);
    }
}
