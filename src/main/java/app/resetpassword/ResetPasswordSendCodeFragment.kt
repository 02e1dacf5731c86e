/*
 * Handles the email step of a password reset: it checks the typed address, sends a findPassword
 * request through the presenter, and shows a loading dialog until the result is handled. The
 * shared fields delayPassed and resultCode are filled from two sides, a one-second timer message
 * and the success callback, and the handler acts only once both are set. A 200 result opens the
 * reset screen with the email, and any other code is logged and shown. Failures go straight
 * through failData.
 */
package app.resetpassword

import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import util.EmailValidator
import util.ErrorLogger
import util.ToastUtil
import dialog.LoadingDialog
import java.util.HashMap

/**
 * 忘记密码-邮箱界面
 */
class ResetPasswordSendCodeFragment: CommonFragment<CommonPresenter>() {

    lateinit var submitButton: LinearLayout
    lateinit var exitButton: ImageView
    lateinit var emailClearButton: ImageView
    lateinit var emailInput: EditText
    /**
     * Zero means no result has arrived yet, so the handler cannot tell a real code of 0 from a
     * pending one.
     */
    var resultCode = 0
    var delayPassed = false
    var email: String = ""
    var loadingDialog = LoadingDialog()

    override fun baseInit() {
        submitButton = rootView.findViewById(R.id.tv_submit)
        exitButton = rootView.findViewById(R.id.fl_exit)
        emailClearButton = rootView.findViewById(R.id.iv_email_clear)
        emailInput = rootView.findViewById(R.id.et_email)

        setListener(submitButton)
        setListener(exitButton)
        setListener(emailClearButton)

        emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The clear button is shown only while the field holds text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    emailClearButton.visibility = View.GONE
                } else {
                    emailClearButton.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun getLayoutViewId(): Int {
        return R.layout.resetpassword_sendcode_activity
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeMessages(0)
        handler?.removeMessages(1)
    }

    /**
     * Closes the dialog and drops queued messages, so a timer message does not act after the
     * screen has gone.
     */
    override fun onPause() {
        super.onPause()
        dismissDialog()
        handler?.removeMessages(0)
        handler?.removeMessages(1)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (it.id) {
                R.id.iv_email_clear -> {
                    emailInput.setText(null)
                }

                R.id.tv_submit -> {
                    email = emailInput.text.toString()
                    if (TextUtils.isEmpty(email)) {
                        ToastUtil.showRes(
                            context,
                            R.string.sp_error_email_empty
                        )
                        return
                    }
                    if (!EmailValidator.isValid(email)) {
                        ToastUtil.showRes(
                            context,
                            R.string.sp_error_email_invalid
                        )
                        return
                    }
                    // If the network check fails, nothing is sent and the button stays enabled.
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) return
                    // Disabling submit blocks a second request while one is in flight. Both flags
                    // are reset before the timer starts, so values from an earlier attempt cannot
                    // finish this one early.
                    submitButton.isEnabled = false
                    loadingDialog.show(childFragmentManager, "loadDialog")
                    delayPassed = false
                    resultCode = 0
                    handler.sendEmptyMessageDelayed(0, 1000)
                    val map = HashMap<String, Any>()
                    map["email"] = email
                    map["type"] = "1"
                    map["uuid"] = ""
                    presenter.findPassword(map)
                }
                R.id.fl_exit -> {
                    val sdk = SPGameSdk.GAME_SDK
                    // Closes the screen only when a listener is registered.
                    if (sdk.getiFragmentListener() != null) sdk.getiFragmentListener()
                        .closeFragment("closeForget")
                }
            }
        }
    }

    /**
     * Re-enables submit. This runs on pause, on failure and when the handler finishes.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        submitButton.isEnabled = true
        if (loadingDialog.isVisible) loadingDialog.dismiss()
    }

    /**
     * Closes the dialog at once, without waiting the full second. The later timer message only
     * sets delayPassed, because resultCode stays 0.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtil.showMessage(context, msg)
        dismissDialog()
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        // Calls handleMessage directly rather than queuing the message. For example, a reply at
        // 300 ms stores the code and waits for the timer at 1000 ms, while a reply at 1500 ms
        // finishes at once.
        val message = Message()
        message.obj = code
        message.what = 1
        handler.handleMessage(message)
    }

    /**
     * Message 0 marks that the minimum loading time has passed, message 1 carries the
     * request's result code; the result is handled once both have arrived.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) delayPassed = true
            if (msg.what == 1) resultCode = msg.obj as Int
            // Both checks must pass. Either message alone only records its value and returns.
            if (!delayPassed) return
            if (resultCode == 0) return
            dismissDialog()
            // The email stored at submit time is passed to the next screen.
            if (resultCode == 200) {
                SPGameSdk.GAME_SDK.getiFragmentListener()
                    .openFragment("openReset", email)
            } else {
                ErrorLogger.log(
                    CodeType.COMMON_TYPE.getCodeType(resultCode)
                )
                ToastUtil.showCode(context, resultCode)
            }
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun openNetUpdateData() {}
}
