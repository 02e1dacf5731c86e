/*
 * Drives a login screen that signs a player in by email and password, as a tourist, or through
 * Facebook or Google, and lists accounts saved from earlier logins. baseInit binds the views,
 * hides each sign-in route whose state from tokenLogic is 0, and fills the email field from the
 * first saved account. onClick checks the input, shows a LoadingDialog and sends a request through
 * the presenter, tagged with the route's name. onSuccueesData sorts each reply by that tag: email
 * and tourist replies go through handler, which waits for both the reply and a one-second delay
 * before saving the token and history and notifying the SDK's login listener. Facebook and Google
 * replies finish at once on the UI thread, and dismissDialog closes the loading dialog and
 * re-enables the login buttons after a failure or a finished login.
 */
package app.resetpassword

import android.content.Intent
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
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import com.google.gson.JsonObject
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
import util.EmailValidator
import util.ErrorLogger
import util.ImageLoader
import util.Md5Util
import util.ToastUtil
import dialog.LoadingDialog
import login.GoogleLogoutHelper
import token.TokenLogic

class LoginFragment : CommonFragment<CommonPresenter>() {
    /**
     * Set to true only by handler message 0. Each email or tourist login resets it to false, so a
     * stored result is not finished until one second after the tap, or until onPause posts message
     * 0 early.
     */
    var delayPassed = false
    lateinit var emailInput: EditText
    lateinit var passwordInput: EditText
    lateinit var loginButton: LinearLayout
    lateinit var registerButton: LinearLayout
    lateinit var freePlayButton: ImageView
    lateinit var facebookLoginButton: ImageView
    lateinit var forgetPasswordButton: ImageView
    lateinit var emailClearButton: ImageView
    lateinit var emailMoreButton: ImageView
    lateinit var passwordEyeButton: ImageView
    lateinit var googleLoginButton: ImageView
    lateinit var loginLogo: ImageView
    /**
     * email and password hold the last typed values; handler overwrites them for tourist and
     * Facebook accounts before it saves the history record.
     */
    var email = ""
    var password = ""
    /**
     * Holds the AutoLoginLogic.LOGIN_TYPES entry of the most recently finished login, which is
     * saved with the history record.
     */
    var loginType = ""
    lateinit var closeView: CardView
    lateinit var emailLayout: LinearLayout
    lateinit var fbLine: LinearLayout
    lateinit var googleLine: LinearLayout
    lateinit var freePlayLine: LinearLayout
    lateinit var historyList: LinearLayout
    /**
     * Runs the Facebook and Google sign-in flows and draws the saved-accounts list into
     * historyList.
     */
    var loginLogic: GoogleLogoutHelper? = null
    var historyManager: AutoLoginLogic? = null
    var loadingDialog: LoadingDialog? = null
    /**
     * Its "loginData" array lists the saved accounts, and the first entry fills the email field.
     * It is reloaded after every deletion so the drawn list matches storage.
     */
    lateinit var loginData: JsonObject
    var historyLoaded = false
    /**
     * Tracks whether the password is shown as plain text; the eye button flips it after swapping
     * the transformation.
     */
    var passwordVisible = false
    /**
     * Tracks whether the saved-accounts list is open, so that fl_email_more alternates between
     * drawing the list and clearing it.
     */
    var historyExpanded = false

    override fun baseInit() {
        emailInput = rootView.findViewById(R.id.et_email)
        passwordInput = rootView.findViewById(R.id.et_password)
        loginButton = rootView.findViewById(R.id.tv_login)
        registerButton = rootView.findViewById(R.id.tv_register)
        freePlayButton = rootView.findViewById(R.id.tv_freePlay)
        facebookLoginButton = rootView.findViewById(R.id.iv_fb_login_new)
        forgetPasswordButton = rootView.findViewById(R.id.iv_forget_psw)
        emailClearButton = rootView.findViewById(R.id.iv_email_clear)
        emailMoreButton = rootView.findViewById(R.id.fl_email_more)
        passwordEyeButton = rootView.findViewById(R.id.iv_password_eye)
        googleLoginButton = rootView.findViewById(R.id.login_gp)
        loginLogo = rootView.findViewById(R.id.login_logo)
        closeView = rootView.findViewById(R.id.close_view)
        emailLayout = rootView.findViewById(R.id.ll_email)
        fbLine = rootView.findViewById(R.id.fb_line)
        freePlayLine = rootView.findViewById(R.id.tv_freePlay_line)
        googleLine = rootView.findViewById(R.id.google_line)
        historyList = rootView.findViewById(R.id.history_list)
        loginLogic = GoogleLogoutHelper()
        historyManager = AutoLoginLogic()
        setListener(loginButton)
        setListener(registerButton)
        setListener(freePlayButton)
        setListener(facebookLoginButton)
        setListener(forgetPasswordButton)
        setListener(emailClearButton)
        setListener(emailMoreButton)
        setListener(passwordEyeButton)
        setListener(closeView)
        setListener(googleLoginButton)

        // Prefer the SDK logo, fall back to the login background image
        val imageLoader = ImageLoader()
        // The elvis operator tries the background image only when the logo loads as null. If both
        // are null, the view keeps the image its layout gives it.
        val loadImage = imageLoader.loadBitmap(context, "sdk_logo.png") ?: imageLoader.loadBitmap(context, "icon_login_bg.jpg")
        if (loadImage != null) {
            loginLogo.setImageBitmap(loadImage)
        }

        // Hidden by default, and shown below only when at least two accounts are saved, since a
        // single account is already filled in.
        emailMoreButton.visibility = View.GONE

        val spGameSdk = SPGameSdk.GAME_SDK
        // A state of exactly 0 hides that route's row; any other value leaves it visible. The same
        // rule is applied to the tourist and Google rows.
        val fbLoginState = spGameSdk.tokenLogic.getFbLoginState(context)
        if (fbLoginState == 0) {
            fbLine.visibility = View.GONE
        }

        val touristLoginState = spGameSdk.tokenLogic.getTouristLoginState(context)
        if (touristLoginState == 0) {
            freePlayLine.visibility = View.GONE
        }

        val googleLoginState = spGameSdk.tokenLogic.getGoogleLoginState(context)
        if (googleLoginState == 0) {
            googleLine.visibility = View.GONE
        }

        loginData = spGameSdk.autoLoginLogic.getLoginData(context)
        // Example: with two saved entries, the clear and more buttons both show and the first
        // entry's email is filled in. With one entry, only the clear button shows. A missing or
        // empty array changes nothing.
        if (loginData.has("loginData")) {
            val loginDataArray = loginData.getAsJsonArray("loginData")
            if (loginDataArray != null && loginDataArray.size() > 0) {
                emailClearButton.visibility = View.VISIBLE
                if (loginDataArray.size() > 1) {
                    emailMoreButton.visibility = View.VISIBLE
                }
                historyLoaded = false
                val loginItem = loginDataArray[0].asJsonObject
                emailInput.setText(loginItem["email"].asString)
            }
        }

        // The watchers are attached after the prefill, so setText above does not trigger them.
        // That is why the clear button's visibility is set by hand there.
        emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // This method is required by the TextWatcher interface
                // but we don't need to do anything here
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button follows the email text, showing only while there is something
                // to clear.
                if (s == null || s.isEmpty()) {
                    emailClearButton.visibility = View.GONE
                } else {
                    emailClearButton.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // This method is required by the TextWatcher interface
                // but we don't need to do anything here
            }
        })
        passwordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // This method is required by the TextWatcher interface
                // but we don't need to do anything here
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The eye button likewise shows only while a password is typed.
                if (s == null || s.isEmpty()) {
                    passwordEyeButton.visibility = View.GONE
                } else {
                    passwordEyeButton.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // This method is required by the TextWatcher interface
                // but we don't need to do anything here
            }
        })
    }

    /**
     * Called after every failure or finished login. It re-enables all four login buttons,
     * whichever of them was disabled, and drops the dialog reference so the next click creates a
     * fresh one.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
        }
        freePlayButton.isEnabled = true
        loginButton.isEnabled = true
        facebookLoginButton.isEnabled = true
        googleLoginButton.isEnabled = true
        loadingDialog = null
    }

    /**
     * A failed request shows the server's message and then unlocks the screen through
     * dismissDialog.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtil.showToast(context, msg)
        dismissDialog()
    }

    override fun getLayoutViewId(): Int {
        return R.layout.login_activity
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed on to loginLogic after the base class has seen it.
        loginLogic?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // The checks run in order (empty email, invalid email, empty password, network), and
            // the first one that fails returns before the button is disabled or a dialog is shown.
            R.id.tv_login -> {
                val params = HashMap<String, Any>()
                email = emailInput.text.toString()
                password = passwordInput.text.toString()
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showStringToast(context, R.string.sp_error_email_empty)
                    return
                }
                if (!EmailValidator.isValid(email)) {
                    ToastUtil.showStringToast(context, R.string.sp_error_email_invalid)
                    return
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showStringToast(context, R.string.sp_error_password_empty)
                    return
                }
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                // The button stays disabled until dismissDialog, so repeated taps cannot send
                // duplicate requests while one is pending.
                loginButton.isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog?.show(childFragmentManager, "loadDialog")
                delayPassed = false
                // Starts the one-second minimum loading time. When message 0 arrives it sets
                // delayPassed, and handler may then finish the login.
                handler.sendEmptyMessageDelayed(0, 1000)
                params["username"] = email
                // The password is sent only after passing through Md5Util.md5, and the same
                // transform is applied when handler saves the history record.
                params["password"] = Md5Util.md5(password)
                params["login_type"] = AutoLoginLogic.LOGIN_TYPES[0]
                // The tag "LoginResult" comes back as typeData in onSuccueesData, which routes the
                // reply through handler.
                presenter.login(params, "LoginResult")
            }

            R.id.tv_register -> {
                SPGameEvent.SPEVENT.gameOpenRegisterPage(context)
                SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openRegister", null)
            }

            // A tourist login needs no input. It uses the same disable, dialog and delay steps as
            // the email login, and its tag is "TouristResult".
            R.id.tv_freePlay -> {
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                freePlayButton.isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog?.show(childFragmentManager, "loadDialog")
                delayPassed = false
                handler.sendEmptyMessageDelayed(0, 1000)
                val params = HashMap<String, Any>()
                params["tourist"] = ""
                params["login_type"] = AutoLoginLogic.LOGIN_TYPES[2]
                presenter.login(params, "TouristResult")
            }

            R.id.iv_fb_login_new -> {
                val spGameSdk = SPGameSdk.GAME_SDK
                val initBean = spGameSdk.tokenLogic.getInitBean(context)
                // When initBean reports fb_open as 0, the stored Facebook token and id are sent
                // directly. No network check or loading dialog is used, and the branch returns
                // whether or not a token exists.
                if (initBean != null && initBean.fb_open == 0) {
                    val facebookTokenMap = spGameSdk.tokenLogic.getFacebookTokenMap(context)
                    if (facebookTokenMap.isNotEmpty()) {
                        val params = HashMap<String, Any>()
                        params["facebook_token"] =
                            facebookTokenMap[TokenLogic.FACEBOOK_TOKEN].toString()
                        params["facebook_id"] =
                            facebookTokenMap[TokenLogic.FACEBOOK_ID].toString()
                        params["login_type"] = AutoLoginLogic.LOGIN_TYPES[1]
                        presenter.login(params, "facebookResult")
                    } else {
                        ToastUtil.showStringToast(context, R.string.fb_login_tips_open)
                    }
                    return
                }
                // Otherwise the helper runs the Facebook sign-in. The dialog is cancelable here,
                // unlike in the email and tourist logins.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                facebookLoginButton.isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog?.setCancelable(true)
                loadingDialog?.show(childFragmentManager, "loadDialog")
                loginLogic?.loginWithFacebook(mActivity, presenter, this)
            }

            R.id.iv_forget_psw -> SPGameSdk.GAME_SDK.getiFragmentListener().openFragment(
                "openForget",
                null
            )

            R.id.iv_email_clear -> {
                emailInput.setText(null)
            }

            R.id.iv_password_eye -> {
                if (!passwordVisible) {
                    // Hidden to visible: the open-eye icon shows and
                    // HideReturnsTransformationMethod displays the characters. The else branch
                    // restores the masked password and the closed-eye icon.
                    passwordEyeButton.setImageBitmap(
                        BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open))
                    passwordInput.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    passwordEyeButton.setImageBitmap(
                        BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close))
                    passwordInput.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                passwordInput.setSelection(passwordInput.length())
                passwordVisible = !passwordVisible
            }

            R.id.login_gp -> {
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                googleLoginButton.isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog?.setCancelable(true)
                loadingDialog?.show(childFragmentManager, "loadDialog")
                // The presenter has to be set before loginWithGoogle, because the Google flow has
                // no other reference to it for sending its request.
                loginLogic!!.setPresenter(presenter)
                loginLogic!!.loginWithGoogle(activity)
            }

            R.id.fl_email_more -> {
                if (!historyExpanded) {
                    historyExpanded = true
                    // Opens the list from the current loginData. This fragment is passed as the
                    // listener, so taps on delete icons inside the list come back to onClick.
                    loginLogic?.showLoginAccounts(
                        context,
                        emailInput,
                        passwordInput,
                        emailLayout,
                        loginData,
                        this,
                        historyList
                    )
                } else {
                    // Closing clears the drawn rows, so the next open builds them again from
                    // loginData.
                    historyList.removeAllViews()
                    historyList.visibility = View.GONE
                    historyExpanded = false
                }
            }

            R.id.sp_img_login_info_delete -> {
                // The delete icon's tag must hold the saved account's JsonObject, and its "email"
                // field picks which entry to remove.
                val account = v!!.tag as JsonObject
                val spGameSdk = SPGameSdk.GAME_SDK
                spGameSdk.autoLoginLogic.removeLoginData(
                    context, account["email"].asString
                )
                // loginData is reloaded after the removal, and the list is redrawn from the new
                // data so the deleted row disappears.
                loginData = spGameSdk.autoLoginLogic.getLoginData(context)
                loginLogic?.showLoginAccounts(
                    context, emailInput, passwordInput, emailLayout, loginData, this, historyList
                )
                // Once no saved accounts remain, the more button is hidden, because the list would
                // have nothing to show.
                if (loginData.getAsJsonArray("loginData").size() == 0) {
                    emailMoreButton.visibility = View.GONE
                }
                // The email field is cleared only if it still shows the deleted account; any other
                // typed email is kept.
                if (TextUtils.equals(
                        account["email"].asString,
                        emailInput.text.toString()
                    )
                ) {
                    emailInput.setText(null)
                }
                // The record is also removed from historyManager, the AutoLoginLogic instance this
                // fragment saves records through.
                historyManager?.removeLoginRecord(account["email"].asString)
                historyLoaded = true
            }

            R.id.close_view -> {
                historyList.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (handler == null) {
            return
        }
        // Pending messages 0 and 1 are removed so that no delayed message reaches handler after
        // destroy. A queued message 2 is not removed.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onPause() {
        super.onPause()
        dismissDialog()
        if (handler == null) {
            return
        }
        // Removing the pending delayed message first means message 0 is not delivered a second
        // time when it is posted at once below.
        handler.removeMessages(0)
        handler.removeMessages(1)
        // The loading is put away above, so a login result no longer waits for the delay
        if (!delayPassed) handler.sendEmptyMessage(0)
    }

    /**
     * typeData is the tag passed to presenter.login. Only code 200 is treated as success, and
     * every other code unlocks the screen and reports loginFail.
     */
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        if (code == 200) {
            // On success, data is cast to LoginBean for every tag.
            val loginBean = data as LoginBean
            val message = Message()
            if (typeData != null) {
                when (typeData) {
                    "LoginResult" -> {
                        // The handler stores a message 2 bean only while loginBean is null.
                        // Clearing it here makes sure this reply's bean is used, not one left over
                        // from an earlier login.
                        this.loginBean = null
                        message.obj = loginBean
                        message.what = 2
                        handler.sendMessage(message)
                    }

                    "TouristResult" -> {
                        this.loginBean = null
                        message.obj = loginBean
                        message.what = 2
                        handler.sendMessage(message)
                    }

                    "facebookResult" -> activity!!.runOnUiThread(Runnable {
                        loginType = AutoLoginLogic.LOGIN_TYPES[1]
                        val spGameSdk = SPGameSdk.GAME_SDK
                        spGameSdk.tokenLogic.saveLoginToken(
                            context,
                            loginBean.login_token,
                            loginBean
                        )
                        // For Facebook, the record stores the username in the email slot and the
                        // literal "facebook" in the password slot, with no Md5Util transform.
                        historyManager?.saveLoginRecord(
                            context,
                            loginBean.username,
                            "facebook",
                            loginType,
                            loginBean.username
                        )
                        SPGameEvent.SPEVENT.afLogin("facebook")
                        ActivityStack.getInstance().setCurrentActivity(getActivity())
                        spGameSdk.openNotice(context)
                        spGameSdk.showFloatView()
                        if (spGameSdk.getiLoginListener() != null) {
                            spGameSdk.getiLoginListener().loginSuccess(loginBean.uuid, loginBean.login_code)
                        }
                        spGameSdk.loadData()
                    })

                    "googleResult" -> requireActivity().runOnUiThread(Runnable {
                        loginType = AutoLoginLogic.LOGIN_TYPES[3]
                        val spGameSdk = SPGameSdk.GAME_SDK
                        spGameSdk.tokenLogic.saveLoginToken(
                            context,
                            loginBean.login_token,
                            loginBean
                        )
                        historyManager?.saveLoginRecord(
                            context,
                            loginBean.username,
                            "google",
                            loginType,
                            loginBean.username
                        )
                        SPGameEvent.SPEVENT.afLogin("google")
                        ActivityStack.getInstance().setCurrentActivity(getActivity())
                        spGameSdk.openNotice(context)
                        spGameSdk.showFloatView()
                        if (spGameSdk.getiLoginListener() != null) {
                            spGameSdk.getiLoginListener().loginSuccess(loginBean.uuid, loginBean.login_code)
                        }
                        spGameSdk.loadData()
                    })
                }
            }
        } else if (code == 300041) {
            // For 300041, the message string is formatted with services_account from the init bean
            // before it is shown.
            val errorType = CodeType.COMMON_TYPE.getCodeType(code)
            val stringCode = CodeType.COMMON_TYPE.getStringId(code)
            ErrorLogger.logError(errorType)
            dismissDialog()
            ToastUtil.showToast(
                context, String.format(
                    getString(stringCode),
                    SPGameSdk.GAME_SDK.tokenLogic.getInitBean(context).services_account
                )
            )
            // This calls the login listener with no null check, unlike the success paths.
            SPGameSdk.GAME_SDK.getiLoginListener().loginFail()
        } else {
            ErrorLogger.logError(CodeType.COMMON_TYPE.getCodeType(code))
            dismissDialog()
            ToastUtil.showCodeToast(context, code)
            SPGameSdk.GAME_SDK.getiLoginListener().loginFail()
        }
    }

    /**
     * Holds the bean from an email or tourist reply until the delay has passed. Once the login is
     * finished here it is not cleared; the next reply clears it first.
     */
    var loginBean: LoginBean? = null
    /**
     * The login finishes on whichever of two events arrives second: message 0 (the delay) or
     * message 2 (the reply).
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only the first bean is kept, so a second message 2 that arrives before the next
            // reset is ignored.
            if (msg.what == 2 && loginBean == null) {
                loginBean = msg.obj as LoginBean
            }
            // Message 0 fires after the minimum loading delay has passed, or at pause
            if (msg.what == 0) {
                delayPassed = true
            }
            // Example: the reply comes at 300 ms, so the bean is stored and the handler returns;
            // at 1000 ms message 0 finishes the login. If the reply comes at 1500 ms, message 0
            // finds no bean at 1000 ms, and message 2 finishes the login at 1500 ms.
            if (!delayPassed) {
                return
            }
            if (loginBean == null) {
                return
            }
            dismissDialog()
            if (loginBean != null) {
                // account_type 1 keeps the typed email and password. Type 2 (tourist) and type 3
                // (Facebook) replace both with the username and a fixed word. Any other value
                // leaves loginType, email and password as they were.
                if (loginBean!!.account_type == 1) {
                    loginType = AutoLoginLogic.LOGIN_TYPES[0]
                } else if (loginBean!!.account_type == 2) {
                    loginType = AutoLoginLogic.LOGIN_TYPES[2]
                    password = "tourist"
                    email = loginBean!!.username.toString()
                } else if (loginBean!!.account_type == 3) {
                    loginType = AutoLoginLogic.LOGIN_TYPES[1]
                    password = "facebook"
                    email = loginBean!!.username.toString()
                }
                val spGameSdk = SPGameSdk.GAME_SDK
                // The token is saved before the history record and the listener call, so code that
                // runs afterwards sees the new login.
                spGameSdk.tokenLogic.saveLoginToken(context, loginBean!!.login_token, loginBean!!)
                historyManager?.saveLoginRecord(
                    context, email, Md5Util.md5(password), loginType, loginBean!!.username
                )
                SPGameEvent.SPEVENT.afLogin(loginType)
                if (spGameSdk.getiLoginListener() != null) {
                    spGameSdk.getiLoginListener().loginSuccess(loginBean!!.uuid, loginBean!!.login_code)
                }
                spGameSdk.loadData()
                spGameSdk.showFloatView()
                ActivityStack.getInstance().setCurrentActivity(getActivity())
                spGameSdk.openNotice(context)
                spGameSdk.bindCode()
            }
        }
    }

    /**
     * Intentionally empty; this screen loads nothing when the base class asks it to update from
     * the network.
     */
    override fun openNetUpdateData() {
    }

    override fun createPresenter(): CommonPresenter {
        // The presenter receives this fragment and reports back to it through onSuccueesData and
        // failData.
        return CommonPresenter(this, context)
    }
}
