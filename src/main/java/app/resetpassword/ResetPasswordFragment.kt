/*
 * Runs a password-reset screen where the user enters an emailed code and a new password;
 * submitting sends the code and an MD5 hash of the password, and a successful reset is followed by
 * a login with the same credentials. The login finishes only once loginHandler has seen both a
 * one-second delay message and the login result. It then saves the token and login info, tells the
 * login listener, and starts the SDK's post-login calls. A 60-second CountDownTimer, started in
 * baseInit and after each successful resend, sets the counting flag, and dismissDialog reads that
 * flag to keep resend disabled. onPause and onDestroy drop pending handler messages, and onDestroy
 * also cancels the timer.
 */
package app.resetpassword

import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

import java.util.HashMap

import util.ActivityStack
import util.ErrorLogger
import util.Md5Util
import util.ToastUtil
import autologin.AutoLoginLogic
import dialog.LoadingDialog

class ResetPasswordFragment : CommonFragment<CommonPresenter>() {
    lateinit var resendCodeView // 重新发送验证码
            : TextView
    lateinit var submitButton // 提交按钮
            : LinearLayout
    lateinit var exitButton // 退出按钮
            : ImageView
    lateinit var passwordEyeIcon // 显示 / 隐藏密码图标
            : ImageView
    lateinit var codeClearIcon // 清除验证码图标
            : ImageView
    lateinit var passwordClearIcon // 清空输入的密码图标
            : ImageView
    lateinit var codeInput // 验证码输入框
            : EditText
    lateinit var passwordInput // 密码输入框
            : EditText
    /**
     * Decides what the next eye-icon click does: false means that click switches the field to
     * plain text and shows the open-eye image.
     */
    var passwordVisible = false // 密码是否可见
    /**
     * Cleared on every submit and filled by the first what=1 message after that, so a later result
     * cannot replace it until the next submit.
     */
    var loginBean: LoginBean? = null
    /**
     * Becomes true only when the what=0 message, sent 1000 ms after submit, reaches loginHandler;
     * each submit resets it to false.
     */
    var delayPassed = false // 提交后延时一秒才允许完成登录
    /**
     * True from the first timer tick until onFinish; while it is true, dismissDialog does not
     * re-enable resend.
     */
    var counting = false // 倒计时进行中，重新发送保持不可用
    /**
     * Used as the email for resend requests and as the username for the reset, the login and the
     * saved login info.
     */
    var email: String = "" // 参数传递过来的邮箱地址
    var loadingDialog = LoadingDialog()
    /**
     * The resend view starts disabled and the timer starts at once, so resend stays unavailable
     * for the first countdown; requires the fragment to have arguments because of the non-null
     * assertion.
     */
    override fun baseInit() {
        resendCodeView = rootView.findViewById(R.id.tv_code_resend)
        submitButton = rootView.findViewById(R.id.tv_submit)
        exitButton = rootView.findViewById(R.id.fl_exit)
        passwordEyeIcon = rootView.findViewById(R.id.iv_password_eye)
        codeClearIcon = rootView.findViewById(R.id.iv_code_clear)
        passwordClearIcon = rootView.findViewById(R.id.iv_password_clear)
        codeInput = rootView.findViewById(R.id.et_code)
        passwordInput = rootView.findViewById(R.id.et_password)
        email = arguments!!.getString("emailKey").toString()
        setListener(resendCodeView)
        setListener(submitButton)
        setListener(exitButton)
        setListener(passwordEyeIcon)
        setListener(codeClearIcon)
        setListener(passwordClearIcon)
        resendCodeView.isEnabled = false
        resendTimer.start()
        codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The clear icon is visible only while the code field holds at least one
                // character, and it hides again when the field becomes empty.
                if (charSequence != null && charSequence.length != 0) {
                    codeClearIcon.setVisibility(View.VISIBLE)
                } else {
                    codeClearIcon.setVisibility(View.GONE)
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        passwordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The eye and clear icons appear together and hide together, based only on whether
                // the password field is empty.
                if (charSequence != null && charSequence.length != 0) {
                    passwordEyeIcon.setVisibility(View.VISIBLE)
                    passwordClearIcon.setVisibility(View.VISIBLE)
                } else {
                    passwordEyeIcon.setVisibility(View.GONE)
                    passwordClearIcon.setVisibility(View.GONE)
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, getContext())
    }

    override fun getLayoutViewId(): Int {
        return R.layout.resetpassword_reset_activity
    }


    /**
     * Dispatches by view id after the base handler runs; a null view or an unknown id does nothing
     * here.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        if (view == null) {
            return
        }
        val id = view.id
        if (id == R.id.iv_password_clear) {
            // 清除密码输入框内容
            passwordInput.setText(null)
        } else if (id == R.id.iv_code_clear) {
            // 清除验证码输入框内容
            codeInput.setText(null)
        } else if (id == R.id.iv_password_eye) {
            // 修改密码图标，显示 / 隐藏密码
            if (!passwordVisible) {
                passwordVisible = true
                passwordEyeIcon.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open))
                // HideReturnsTransformationMethod shows the password as plain text, and
                // PasswordTransformationMethod below masks it again.
                passwordInput.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                passwordVisible = false
                passwordEyeIcon.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close))
                passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Moves the cursor to the end of the current text after switching the transformation.
            passwordInput.setSelection(passwordInput.length())
        } else if (id == R.id.tv_code_resend) {
            // 重新发送验证码
            if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(getContext())) {
                return
            }
            // Stays disabled until findPasswordResult arrives or failData calls dismissDialog.
            resendCodeView.isEnabled = false
            loadingDialog.show(childFragmentManager, "loadDialog")
            val map: MutableMap<String, Any> = HashMap()
            map["email"] = email
            map["type"] = "1"
            map["uuid"] = ""
            // The reply comes back through onSuccueesData with typeData "findPasswordResult".
            presenter.findPassword(map)
        } else if (id == R.id.tv_submit) {
            submitPasswordReset()
        } else if (id == R.id.fl_exit) {
            // 关闭重置密码页面
            val gameSdk = SPGameSdk.GAME_SDK
            if (gameSdk.getiFragmentListener() != null) gameSdk.getiFragmentListener().closeFragment("closeReseet")
        }
    }

    // 点击提交修改新密码按钮
    private fun submitPasswordReset() {
        // 检查各项输入是否合法
        if (TextUtils.isEmpty(codeInput.text.toString())) {
            // Checks run in order and the first failure shows its toast and returns; for example,
            // a code of "1234" with the five-character password "abcde" stops at the length check
            // below.
            ToastUtil.showStringRes(context, R.string.sp_error_code_empty)
            return
        }
        if (TextUtils.isEmpty(passwordInput.text.toString())) {
            ToastUtil.showStringRes(context, R.string.sp_error_password_empty)
            return
        }
        if (passwordInput.text.toString().length < 6) {
            ToastUtil.showStringRes(getContext(), R.string.error_password_l)
            return
        }

        // 网络是否可以使用
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(getContext())) {
            return
        }
        loadingDialog.show(childFragmentManager, "loadDialog")
        // Clearing the result and the delay flag here stops a result from an earlier submit from
        // finishing this one.
        this.loginBean = null
        delayPassed = false
        submitButton.isEnabled = false

        // 发送重置密码网络请求
        loginHandler.sendEmptyMessageDelayed(0, 1000)
        val map: MutableMap<String, Any> = HashMap()
        map["username"] = email
        map["verify_code"] = codeInput.text.toString()
        // The password is sent as the MD5 string of the field; the login request and saveLoginInfo
        // hash the field again at their own time, so they use whatever text it holds then.
        map["password"] = Md5Util.getMD5Str(passwordInput.text.toString())
        presenter.resetPassword(map)
    }

    /**
     * Shows the server message, then restores the buttons and closes the loading dialog through
     * dismissDialog.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtil.showErrorMessage(getContext(), msg)
        dismissDialog()
    }

    /**
     * Submit is always re-enabled; resend is re-enabled only when no countdown is running.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (submitButton != null) submitButton.isEnabled = true
        if (resendCodeView != null && !counting) resendCodeView.isEnabled = true
        if (loadingDialog != null && loadingDialog.isVisible) {
            loadingDialog.dismiss()
        }
    }

    /**
     * Routes results by typeData; a null or unrecognised tag is ignored.
     */
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        if (typeData != null) {
            when (typeData) {
                "resetPasswordResult" -> {
                    // 重置密码接口返回结果，成功，则通过登录接口登录
                    if (code == 200) {
                        // A successful reset goes straight into a login request tagged
                        // "ResetLoginResult", reusing the email and the re-hashed password.
                        val map: MutableMap<String, Any> = HashMap()
                        map["username"] = email
                        map["password"] = Md5Util.getMD5Str(passwordInput.text.toString())
                        map["login_type"] = AutoLoginLogic.loginTyeData[0]
                        presenter.login(map, "ResetLoginResult")
                    } else {
                        dismissDialog()
                        ErrorLogger.logError(CodeType.COMMON_TYPE.getCodeType(code))
                        ToastUtil.showErrorCode(getContext(), code)
                    }
                }

                // 自动登录接口返回结果
                "ResetLoginResult" -> if (code == 200) {
                    // Calls handleMessage directly on the current thread instead of posting it;
                    // the LoginBean is stored, and the login finishes now only if delayPassed is
                    // already true, otherwise when the delay message arrives.
                    val m = Message()
                    m.obj = data
                    m.what = 1
                    loginHandler.handleMessage(m)
                } else {
                    dismissDialog()
                    ErrorLogger.logError(CodeType.COMMON_TYPE.getCodeType(code))
                    ToastUtil.showErrorCode(getContext(), code)
                }

                // 发送邮箱接口返回验证码是否成功结果
                "findPasswordResult" -> {
                    // 如果发送邮箱验证码接口返回结果成功则倒计时开启
                    dismissDialog()
                    // dismissDialog above may briefly re-enable resend, and the restarted timer's
                    // ticks disable it again.
                    if (code == 200) {
                        ToastUtil.showMessage(context, msg)
                        if (resendTimer != null) {
                            resendTimer.start()
                        }
                    } else {
                        if (resendCodeView != null) resendCodeView.isEnabled = true
                        ErrorLogger.logError(CodeType.COMMON_TYPE.getCodeType(code))
                        ToastUtil.showErrorCode(getContext(), code)
                    }
                }
            }
        }
    }

    override fun openNetUpdateData() {}

    // 主线程 handler：处理提交后的延时消息和登录结果
    var loginHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) delayPassed = true
            if (msg.what == 1) {
                // Only the first result is kept; later what=1 messages leave the stored bean
                // unchanged.
                if (loginBean == null) loginBean = msg.obj as LoginBean
            }
            // Both guards must pass: the one-second delay has elapsed and a LoginBean has been
            // stored.
            if (!delayPassed) return
            if (loginBean == null) return
            val gameSdk = SPGameSdk.GAME_SDK
            // The token and login info are saved before the event and the listener call, and the
            // data load, activity removal and float view follow afterwards.
            gameSdk.tokenLogic.saveToken(getContext(), loginBean!!.login_token, loginBean)
            gameSdk.autoLoginLogic.saveLoginInfo(getContext(), email, Md5Util.getMD5Str(passwordInput.text.toString()), AutoLoginLogic.loginTyeData[0], loginBean!!.username)
            SPGameEvent.SPEVENT.afLogin("forget")
            // 返回登录结果
            if (gameSdk.getiLoginListener() != null) gameSdk.getiLoginListener().loginSuccess(
                loginBean!!.uuid, loginBean!!.login_code
            )
            gameSdk.loadData() //获取数据
            // Removes the hosting activity from ActivityStack; the calls after this line still
            // run.
            ActivityStack.getInstance().removeActivity(activity)
            gameSdk.showFloatView()
            gameSdk.openNotice(getContext())
            gameSdk.bindCode()
        }
    }

    //重新发送验证码倒计时
    var resendTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            counting = true
            if (resendCodeView != null) {
                resendCodeView.setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                resendCodeView.isEnabled = false
                // Integer division floors the remaining time; for example, 59400 ms shows "59s"
                // and 999 ms shows "0s".
                resendCodeView.text = (millisUntilFinished / 1000).toString() + "s"
            }
        }

        // Clears counting first, so a later dismissDialog may also re-enable resend.
        override fun onFinish() {
            counting = false
            if (resendCodeView != null) {
                resendCodeView.text = getString(R.string.sp_inputBox_resendCode)
                resendCodeView.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                // Resend is re-enabled when the countdown finishes; while it runs, each tick keeps
                // it disabled and dismissDialog leaves it so.
                resendCodeView.isEnabled = true
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Drops any pending delay message; if a submit was in flight, delayPassed stays false, so
        // a later login result alone does not finish the login.
        dismissDialog()
        if (loginHandler != null) {
            loginHandler.removeMessages(0)
            loginHandler.removeMessages(1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks and onFinish from touching the views after destruction.
        if (resendTimer != null) resendTimer.cancel()
        if (loginHandler == null) return

        // 移除掉消息
        loginHandler.removeMessages(0)
        loginHandler.removeMessages(1)
    }
}
