/*
 * Email sign-up screen that checks the form, sends a registration request, then logs in with the
 * same email and hashed password and runs the post-login steps. Clicks go through onClick, whose
 * sign-up branch passes a chain of input, agreement, network, stored-count and stored-credential
 * checks before calling presenter.register. Replies return through onSuccueesData keyed by
 * typeData: "registerResult" stores the new count and time and starts presenter.login tagged
 * "LoginResult", whose success hands the login data to timeoutHandler. The handler finishes only
 * after both a one-second delay message and that data have arrived. dismissDialog, run on any
 * failure and on pause, re-enables the button and hides the loading dialog.
 */
package app.resetpassword

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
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
import autologin.AutoLoginLogic
import util.ActivityStack
import util.CredentialMatcher
import util.EmailValidator
import util.ErrorLogger
import util.Md5Util
import util.ToastUtil
import dialog.LoadingDialog
import java.util.HashMap

/**
 * 注册页面 通过邮箱注册
 */
class RegisterFragment : CommonFragment<CommonPresenter>() {
    lateinit var signUpView: LinearLayout
    lateinit var userAgreementView: TextView
    lateinit var exitButton: ImageView
    lateinit var emailClearIcon: ImageView
    lateinit var passwordClearIcon: ImageView
    lateinit var passwordEyeIcon: ImageView
    lateinit var agreeCheckBox: ImageButton
    lateinit var emailInput: EditText
    lateinit var passwordInput: EditText
    /**
     * Tracks whether the password field currently shows plain text; the eye button flips it after
     * swapping icon and transformation.
     */
    var passwordVisible = false
    /**
     * True means the user has withheld agreement; it starts false, so sign-up is allowed until the
     * box is tapped once.
     */
    var agreementUnchecked = false
    /**
     * Read from storage before each attempt and incremented only after a successful registration,
     * then written back.
     */
    var registerCount = 0
    /**
     * Login result waiting for timeoutHandler; reset to null before each request so a previous
     * attempt's data is not reused.
     */
    var loginBean: LoginBean? = null
    /**
     * Set by message 0 one second after the request; completion waits for it even if login answers
     * sooner.
     */
    var delayPassed = false
    /**
     * Captured at sign-up and reused for the follow-up login and the cached account, so it must be
     * set before any reply arrives.
     */
    lateinit var emailStr: String
    /**
     * MD5 of the typed password; the server only ever receives this hash, both for register and
     * for login.
     */
    lateinit var passwordMd5: String
    lateinit var autoLoginLogic: AutoLoginLogic

    /**
     * Created fresh for each sign-up attempt; dismissDialog only hides it when it is visible.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Left empty so no request is repeated when the network comes back.
     */
    override fun openNetUpdateData() {
        //网络异常状态 接口不调用
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun getLayoutViewId(): Int {
        return R.layout.register_activity
    }

    /**
     * Binds the views, routes their clicks to onClick, and sets up the text watchers that show or
     * hide the clear and eye icons.
     */
    override fun baseInit() {
        signUpView = rootView.findViewById(R.id.tv_signUp)
        userAgreementView = rootView.findViewById(R.id.tv_user_agreement)
        exitButton = rootView.findViewById(R.id.fl_exit)
        emailClearIcon = rootView.findViewById(R.id.iv_email_clear)
        passwordClearIcon = rootView.findViewById(R.id.iv_password_clear)
        passwordEyeIcon = rootView.findViewById(R.id.iv_password_eye)
        agreeCheckBox = rootView.findViewById(R.id.cb_agree)
        emailInput = rootView.findViewById(R.id.et_email)
        passwordInput = rootView.findViewById(R.id.et_password)
        autoLoginLogic = AutoLoginLogic()
        setListener(signUpView)
        setListener(userAgreementView)
        setListener(exitButton)
        setListener(emailClearIcon)
        setListener(passwordClearIcon)
        setListener(agreeCheckBox)
        setListener(passwordEyeIcon)
        // Mirrors the agreement flag into the button's selected state at start-up.
        agreeCheckBox.isSelected = agreementUnchecked
        // The clear icon appears only while the email field has at least one character.
        emailInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    emailClearIcon.visibility = View.VISIBLE
                } else {
                    emailClearIcon.visibility = View.GONE
                }
            }
        })
        // The clear and eye icons share one rule: both show once the password has any text and
        // both hide when it is emptied.
        passwordInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    passwordClearIcon.visibility = View.VISIBLE
                    passwordEyeIcon.visibility = View.VISIBLE
                } else {
                    passwordClearIcon.visibility = View.GONE
                    passwordEyeIcon.visibility = View.GONE
                }

            }
        })
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        view?.let {
            when (it.id) {
                // Each tap alternates between plain and masked text, choosing by the current value
                // of passwordVisible.
                R.id.iv_password_eye -> {
                    //显示或者隐藏密码
                    if (!passwordVisible) {
                        passwordEyeIcon.setImageBitmap(
                            BitmapFactory.decodeResource(
                                this.resources, R.drawable.sp_eye_open
                            )
                        )
                        passwordInput.transformationMethod =
                            HideReturnsTransformationMethod.getInstance()
                    } else {
                        passwordEyeIcon.setImageBitmap(
                            BitmapFactory.decodeResource(this.resources, R.drawable.sp_eye_close)
                        )
                        passwordInput.transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    }
                    // Changing the transformation can move the cursor, so it is put back after the
                    // last character.
                    passwordInput.setSelection(passwordInput.length())
                    passwordVisible = !passwordVisible
                }
                // Toggles the flag and its drawable; the checked image is shown when the flag
                // turns false, that is when the user agrees.
                R.id.cb_agree -> {
                    if (agreementUnchecked) {
                        agreementUnchecked = false
                        agreeCheckBox.setBackgroundResource(R.drawable.sp_checked)
                    } else {
                        agreementUnchecked = true
                        agreeCheckBox.setBackgroundResource(R.drawable.sp_checkbox)
                    }
                }
                R.id.iv_password_clear -> {
                    passwordInput.setText(null)
                }
                R.id.iv_email_clear -> {
                    emailInput.setText(null)
                }
                // Checks run in order and the first failure shows a toast and stops: empty email,
                // bad format, empty password, fewer than 6 characters, agreement withheld.
                R.id.tv_signUp -> {
                    emailStr = emailInput.text.toString()
                    // The hash is computed before the checks, so it is ready whichever branch
                    // follows.
                    passwordMd5 = Md5Util.getMD5Str(
                        passwordInput.text.toString()
                    )
                    if (TextUtils.isEmpty(emailStr)) {
                        ToastUtil.showToast(
                            context, R.string.sp_error_email_empty
                        )
                        return
                    }
                    //验证邮箱格式是否正确
                    if (!EmailValidator.isEmail(emailStr)) {
                        ToastUtil.showToast(
                            context, R.string.sp_error_email_invalid
                        )
                        return
                    }
                    if (TextUtils.isEmpty(passwordInput.text)) {
                        ToastUtil.showToast(
                            context, R.string.sp_error_password_empty
                        )
                        return
                    }
                    // Length is counted on the raw text, so "abcde" (5) is refused and "abcdef"
                    // (6) passes.
                    if (passwordInput.text.toString().length < 6) {
                        ToastUtil.showToast(
                            context, R.string.error_password_l
                        )
                    } else if (agreementUnchecked) {
                        ToastUtil.showToast(context, R.string.sp_register_agree_error)
                    } else {
                        // Returns when the network check reports no connection; the check
                        // presumably shows its own dialog, as no toast is raised here.
                        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                            return
                        }

                        // With a stored maximum of 3, a count of 3 still proceeds, while 4 is
                        // refused with the register error.
                        registerCount = SPGameSdk.GAME_SDK.tokenLogic.getRegisterCount(context)
                        //如果次数超过最大值，不走接口
                        val maxRequestCount = SPGameSdk.GAME_SDK.tokenLogic.getMaxRegisterCount(context)
                        if (registerCount > maxRequestCount) {
                            ToastUtil.showToast(context, R.string.register_error)
                            return
                        }

                        val username = SPGameSdk.GAME_SDK.tokenLogic.getUsername(context)
                        val loginType = SPGameSdk.GAME_SDK.tokenLogic.getLoginType(context)
                        // The stored username and login type must satisfy CredentialMatcher or the
                        // attempt stops with the same register error.
                        if (!CredentialMatcher.matches(username, loginType)) {
                            ToastUtil.showToast(context, R.string.register_error)
                            return
                        }
                        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                            return
                        }

                        // Disabling the button stops a second request while one is running;
                        // dismissDialog enables it again.
                        signUpView.isEnabled = false
                        loadingDialog = LoadingDialog()
                        loadingDialog!!.show(childFragmentManager, "loadDialog")
                        // Both completion conditions are cleared before the delay message is
                        // queued, so the handler starts each attempt from a clean state.
                        loginBean = null
                        delayPassed = false
                        // Message 0 marks the end of a fixed one-second minimum wait with the
                        // loading dialog shown.
                        timeoutHandler.sendEmptyMessageDelayed(0, 1000)
                        val map = HashMap<String, Any?>()
                        map["username"] = emailStr
                        map["password"] = passwordMd5
                        presenter.register(map)
                    }
                }
                R.id.tv_user_agreement -> {
                    SPGameSdk.GAME_SDK.getiFragmentListener().openFragment(
                        "openAgreement", null
                    )
                }
                R.id.fl_exit -> {
                    SPGameSdk.GAME_SDK.getiFragmentListener().closeFragment("closeRegister")
                }
            }
        }
    }


    /**
     * Only the "registerResult" and "LoginResult" tags are handled; any other tag falls through
     * both branches untouched.
     */
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        if ("registerResult" == typeData) {
            if (code == 200) {
                // The count and the time of this registration are saved before the login is sent,
                // so they stay recorded even if login fails.
                registerCount++
                SPGameSdk.GAME_SDK.tokenLogic.saveRegisterCount(
                    context, registerCount
                )
                val requestTime = System.currentTimeMillis()
                SPGameSdk.GAME_SDK.tokenLogic.saveRegisterTime(
                    context, requestTime
                )
                val map = HashMap<String, Any?>()
                map["username"] = emailStr
                map["password"] = passwordMd5
                // The follow-up login reuses the email and hash typed for sign-up together with
                // the first entry of the login type table.
                map["login_type"] = AutoLoginLogic.loginTyeData[0]
                presenter.login(map, "LoginResult")
            } else {
                dismissDialog()
                ErrorLogger.logError(CodeType.COMMON_TYPE.getCodeType(code))
                ToastUtil.showCode(context, code)
            }
        } else if ("LoginResult" == typeData) {
            if (code == 200) {
                // The login data goes to the handler as message 1 rather than being used here, so
                // completion can also wait for the delay.
                val message = Message()
                message.obj = data
                message.what = 1
                timeoutHandler.sendMessage(message)
            } else {
                dismissDialog()
                ErrorLogger.logError(CodeType.COMMON_TYPE.getCodeType(code))
                ToastUtil.showCode(context, code)
            }
        }
    }

    /**
     * Network-level failures show the message text and restore the button and dialog, whatever
     * request was running.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtil.showMessage(context, msg)
        dismissDialog()
    }

    /**
     * Safe to call more than once: the dialog is hidden only when it exists and is visible.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (signUpView != null) {
            signUpView.isEnabled = true
        }
        if (loadingDialog != null) {
            if (loadingDialog!!.isVisible) {
                loadingDialog?.dismiss()
            }
        }

    }

    /**
     * Removing both message types stops a pending completion from running while the screen is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        dismissDialog()
        if (null == timeoutHandler) {
            return
        }
        timeoutHandler.removeMessages(0)
        timeoutHandler.removeMessages(1)
    }

    /**
     * Clearing queued messages keeps the handler from touching the fragment's context after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (null == timeoutHandler) {
            return
        }
        timeoutHandler.removeMessages(0)
        timeoutHandler.removeMessages(1)
    }

    /**
     * Built with the no-argument Handler constructor, it runs on the looper of the thread that
     * creates the fragment, so every state change here happens on that thread.
     */
    var timeoutHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                // Whichever of the two messages arrives second triggers completion: login data at
                // 300 ms is stored and waits, then message 0 at 1000 ms finishes; login at 2000 ms
                // finds the delay already passed and finishes at once.
                if (msg.what == 0) {
                    //超时了
                    delayPassed = true
                }
                // Only the first login result is kept for an attempt.
                if (msg.what == 1 && loginBean == null) {
                    loginBean = msg.obj as LoginBean
                }
                if (!delayPassed) {
                    return
                }
                if (loginBean == null) {
                    return
                }
                // The token is saved before the listener is told, so the game can use the stored
                // login right away.
                SPGameSdk.GAME_SDK.tokenLogic.saveLoginInfo(
                    context, loginBean?.login_token, loginBean
                )

                //返回登录回调
                if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                    // After notifying the game, it caches the account with a fresh hash of the
                    // field's current text, records the event, refreshes data, binds the code,
                    // closes all screens, shows the floating view and may open the notice; any
                    // exception in these steps is caught and ignored.
                    SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(
                        loginBean?.uuid, loginBean?.login_code
                    )
                }

                //本地缓存账号密码
                autoLoginLogic.saveAccount(
                    context, emailStr, Md5Util.getMD5Str(
                        passwordInput.text.toString()
                    ), AutoLoginLogic.loginTyeData[0], loginBean?.username
                )
                //添加登录打点事件
                SPGameEvent.SPEVENT.afLogin("register")
                //登录成功需要刷新数据和绑定CODE码
                //刷新数据
                SPGameSdk.GAME_SDK.loadData()
                //绑定CODE码
                SPGameSdk.GAME_SDK.bindCode()
                //关闭当前所有界面
                ActivityStack.getInstance().finishAll(activity)
                //悬浮球显示
                SPGameSdk.GAME_SDK.showFloatView()
                //是否需要显示公告页面
                SPGameSdk.GAME_SDK.openNotice(context)
            } catch (ex: java.lang.Exception) {
            }
        }
    }
}
