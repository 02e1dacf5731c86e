/*
 * Lets a user bind an email address and password to the current account in two server round trips
 * through CommonPresenter. First, the send-code button validates the email, calls findPassword
 * with type "2" and the stored user name, disables itself and starts a 60-second countdown. Then
 * submit checks the code and password and calls bindEmail with the MD5 of the password. Results
 * return through onSuccueesData or failData, matched by typeData. A failed code request cancels
 * the countdown and re-enables the button. A successful bind stores the email, may save an
 * auto-login account, and closes the activity.
 */
package app.account.bind

import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import autologin.AutoLoginLogic
import util.ActivityStack
import util.EmailValidator
import util.Md5Util
import util.ToastUtil

class BindEmailActivity : CommonActivity<CommonPresenter>() {
    /**
     * 控件
     * */
    var passwordVisible = false
    lateinit var tv_code_resend: TextView
    lateinit var tv_submit: TextView
    lateinit var fl_back: ImageView
    lateinit var iv_password_eye: ImageView
    lateinit var iv_code_clear: ImageView
    lateinit var iv_email_clear: ImageView
    lateinit var et_email: EditText
    lateinit var et_code: EditText
    lateinit var et_password: EditText
    override fun subscribeEvent(`object`: Any) {}
    override fun getLayoutViewId(): Any {
        return R.layout.activity_bind_email
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    override fun baseInit() {
        tv_code_resend = findViewById(R.id.tv_code_resend)
        tv_submit = findViewById(R.id.tv_submit)
        fl_back = findViewById(R.id.fl_back)
        iv_password_eye = findViewById(R.id.iv_password_eye)
        iv_code_clear = findViewById(R.id.iv_code_clear)
        iv_email_clear = findViewById(R.id.iv_email_clear)
        et_email = findViewById(R.id.et_email)
        et_code = findViewById(R.id.et_code)
        et_password = findViewById(R.id.et_password)
        // Missing extra gives an empty string, so emailStr is always initialized once baseInit
        // runs.
        emailStr = intent.getStringExtra(IntentTool.strType) ?: ""
        // The watchers are attached after this call, so this prefilled text does not pass through
        // them and the clear icon keeps the layout's initial visibility.
        et_email.setText(emailStr)
        setListener(fl_back)
        setListener(tv_submit)
        setListener(tv_code_resend)
        setListener(iv_password_eye)
        setListener(iv_code_clear)
        setListener(iv_email_clear)
        // Each watcher shows its icon only while its field is non-empty; clearing a field through
        // setText(null) fires the watcher and hides the icon again.
        et_email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    iv_email_clear.visibility = View.GONE
                } else {
                    iv_email_clear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        et_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    iv_code_clear.visibility = View.GONE
                } else {
                    iv_code_clear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        et_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    iv_password_eye.visibility = View.GONE
                } else {
                    iv_password_eye.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Throws if called with a null view.
        when (v!!.id) {
            R.id.iv_email_clear -> {
                et_email.setText(null)
            }
            R.id.iv_code_clear -> {
                et_code.setText(null)
            }
            R.id.iv_password_eye -> {
                // The new input type is chosen from the old flag before flipping it, so the flag
                // always describes the type just set.
                if (passwordVisible) {
                    et_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    et_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                passwordVisible = !passwordVisible
            }
            R.id.fl_back -> {
                ActivityStack.getInstance().finishActivity(this)
            }
            R.id.tv_code_resend -> {
                // Only this click updates emailStr from the field, so submit sends the email from
                // the last send-code attempt or from the intent, not whatever is typed at submit
                // time.
                emailStr = et_email.text.toString()
                if (TextUtils.isEmpty(emailStr)) {
                    ToastUtil.showMessageRes(this, R.string.sp_error_email_empty)
                    return
                } else if (!EmailValidator.isValid(emailStr)) {
                    ToastUtil.showMessageRes(this, R.string.sp_error_email_invalid)
                    return
                }
                // When the network check fails, nothing is sent and the button and timer stay
                // untouched.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) return
                // Disabling and starting the timer before the request lets the result callbacks
                // undo both if sending fails.
                tv_code_resend.isEnabled = false
                countDownTimer.start()
                val map: MutableMap<String, Any?> = HashMap()
                map["email"] = emailStr
                map["type"] = "2"
                map["tourist"] = SPGameSdk.GAME_SDK.tokenLogic.getUserName(this)
                presenter.findPassword(map)
            }
            R.id.tv_submit -> {
                et_codeStr = et_code.text.toString()
                passwordStr = et_password.text.toString()
                if (TextUtils.isEmpty(et_codeStr)) {
                    ToastUtil.showMessageRes(this, R.string.sp_error_code_empty)
                    return
                }
                if (TextUtils.isEmpty(passwordStr)) {
                    ToastUtil.showMessageRes(this, R.string.sp_error_password_empty)
                    return
                }
                //验证密码是否合法
                if (passwordStr.length < 6) {
                    ToastUtil.showMessageRes(this, R.string.error_password_l)
                    return
                }

                //调用绑定接口
                val map: MutableMap<String, Any?> = HashMap()
                map["email"] = emailStr
                map["code"] = et_codeStr
                // The plain password stays in passwordStr because onSuccueesData hashes it again
                // for the saved login.
                map["password"] = Md5Util.getMD5Str(passwordStr)
                map["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUuidString(this)
                presenter.bindEmail(map)
            }
        }
    }

    /**
     * et_codeStr and passwordStr are set only by the submit click, which always runs before
     * bindEmail, so the bind result can read them safely.
     */
    lateinit var emailStr: String
    lateinit var et_codeStr: String
    lateinit var passwordStr: String
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onTick and onFinish from touching views after the activity is
        // gone.
        countDownTimer.cancel()
    }

    /**
     * Runs 60000 ms, ticking every 1000 ms; the object is created with the activity and reused by
     * each start and cancel.
     */
    var countDownTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        /**
         * 计时过程显示
         */
        override fun onTick(millisUntilFinished: Long) {
            if (tv_code_resend != null) {
                tv_code_resend.setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                // Whole seconds by integer division, e.g. 59500 ms left shows "59s".
                tv_code_resend.text = "" + millisUntilFinished / 1000 + "s"
            }
        }

        /**
         * 计时完毕的方法
         */
        override fun onFinish() {
            // On natural expiry the label becomes sp_msg_email_code, while the error paths below
            // use sp_bindEmail_sendCode instead.
            tv_code_resend.text = getString(R.string.sp_msg_email_code)
            tv_code_resend.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
            tv_code_resend.isEnabled = true
        }
    }

    override fun onSuccueesData(code: Int, msg: String, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        if (typeData == "findPasswordResult") {
            // A code-request response other than 200 is treated as failure; 200 leaves the
            // countdown running.
            if (code != 200) {
                ToastUtil.showMessage(this, msg)
                countDownTimer.cancel()
                tv_code_resend.text = getString(R.string.sp_bindEmail_sendCode)
                tv_code_resend.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                tv_code_resend.isEnabled = true
            }
        }
        if (typeData == "bindEmailResult") {
            if (code == 200) {
                val sdk: SPGameSdk = SPGameSdk.GAME_SDK
                val tokenLogic = sdk.tokenLogic
                tokenLogic.saveEmail(this, emailStr)
                val loginType: Int = tokenLogic.getLoginType(this)
                // For any stored login type other than 3, the bound email and hashed password are
                // saved as an auto-login account using the first entry of
                // AutoLoginLogic.loginTypes.
                if (loginType != 3) {
                    sdk.autoLoginLogic.saveLoginAccount(this,
                            emailStr,
                            Md5Util.getMD5Str(passwordStr), AutoLoginLogic.loginTypes[0], emailStr)
                }
                ActivityStack.getInstance().finishActivity(this)
            } else {
                ToastUtil.showMessage(this, msg)
            }
        }
    }

    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        // Every failure shows its message, but only a failed code request resets the send button.
        ToastUtil.showMessage(this, msg)
        //如果是发送邮件失败
        if (TextUtils.equals(typeData, "findPasswordResult")) {
            countDownTimer.cancel()
            tv_code_resend.text = getString(R.string.sp_bindEmail_sendCode)
            tv_code_resend.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
            tv_code_resend.isEnabled = true
        }
    }
}
