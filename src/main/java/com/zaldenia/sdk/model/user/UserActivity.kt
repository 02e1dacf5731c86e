/*
 * Shows the account center screen. Each time the screen resumes, it reads the login type and
 * stored email from the SDK's token logic. It uses them to fill the account label, the binding
 * status and the email row, and to set the bound flag that decides where the email button leads.
 * Logging out shows a loading dialog, posts a delayed message whose handler clears the session and
 * closes the screen, and asks the presenter to send the logout request. An unbound account of
 * login type 2 gets a confirmation dialog first, and that dialog's callbacks either continue,
 * restore the screen or open email binding. Account deletion starts for a result, and only result
 * 30006 for request 30008 closes this screen too.
 */
package com.zaldenia.sdk.model.user

import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.login.LoginManager
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.bind.UserbindEmailActivity
import app.account.LogOutDialogFragment
import dialog.LogOutDialogListener
import util.ActivityStack
import util.CredentialMatcher
import util.PrefsStore
import util.ToastUtil
import dialog.LoadingDialog

/**
 * Implements LogOutDialogListener so the logout confirmation dialog can call back into onLogOut,
 * onCancel and onBindEmail.
 */
class UserActivity : CommonActivity<CommonPresenter>(), LogOutDialogListener {
    lateinit var usrContent: LinearLayout
    lateinit var fbCopy: LinearLayout
    lateinit var accountCenterFacebook: LinearLayout
    lateinit var accountCenterEmail: RelativeLayout
    lateinit var tvLogoutAccount: TextView
    lateinit var tvEmailBind: TextView
    lateinit var tvDeleteUser: TextView
    lateinit var versionName: TextView
    lateinit var tvAmountCenter: TextView
    lateinit var tvBindStatus: TextView
    lateinit var tvEmailAccout: TextView
    lateinit var flBack: ImageView


    var loadDialog: LoadingDialog? = null
   var logoutTipsDialog: LogOutDialogFragment? = null
    /**
     * True when an email or account login is attached; set only in onResume and read by the email
     * button click, so it reflects the state at the last resume.
     */
    var bound = false
    var mode = 0
    /**
     * Delayed message posted by logOut; clears the local session one second after the logout
     * request is sent, whatever the server answers.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                clearSession()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Track taps on the fb_copy row for the debug shortcut: three taps, each within 2000 ms of the
     * previous one, open SettingDataAct.
     */
    var lastClickTime: Long = 0
    var clickCount = 0

    /**
     * Both binding rows start hidden; onResume shows only the email row, so the Facebook row stays
     * hidden on every path.
     */
    override fun baseInit() {
        usrContent = findViewById(R.id.usr_content)
        fbCopy = findViewById(R.id.fb_copy)
        accountCenterFacebook = findViewById(R.id.accountCenter_facebook)
        accountCenterEmail = findViewById(R.id.accountCenter_email)
        tvLogoutAccount = findViewById(R.id.tv_logoutAccount)
        tvEmailBind = findViewById(R.id.tv_email_bind)
        tvDeleteUser = findViewById(R.id.tv_delete_user)
        versionName = findViewById(R.id.version_name)
        tvAmountCenter = findViewById(R.id.tv_amountCenter)
        tvBindStatus = findViewById(R.id.tv_bindStatus)
        tvEmailAccout = findViewById(R.id.tv_email_accout)
        flBack = findViewById(R.id.fl_back)
//点击事件
        setListener(tvLogoutAccount)
        setListener(flBack)
        setListener(tvEmailBind)
        setListener(fbCopy)
        setListener(tvDeleteUser)

//账号绑定
        accountCenterEmail.setVisibility(View.GONE)
        accountCenterFacebook.setVisibility(View.GONE)
//版本名称
        versionName.text = "V" + ConfigManager.CONFIG_MANAGER.sdkParam.versionName
    }

    override fun getLayoutViewId(): Any? {
        return R.layout.accountcenter_activity
    }


    /**
     * Hides the content while another screen covers this one; onResume shows it again.
     */
    override fun onPause() {
        super.onPause()
        usrContent.visibility = View.INVISIBLE
    }

    
    override fun onResume() {
        super.onResume()
        usrContent.visibility = View.VISIBLE


        // Starts with the stored account; the type 2, type 3 and fallback branches overwrite it
        // with the email or a label, while type 1 keeps it.
        tvAmountCenter.text = SPGameSdk.GAME_SDK.tokenLogic.getAccount(this)
      // Type 1 is always treated as bound and shows the stored account in the email row, with the
      // button labelled as password change.
      if (SPGameSdk.GAME_SDK.getTokenLogic().getLoginType(this) == 1) {
          tvBindStatus.text = (getString(R.string.sp_accountCenter_status_isBinding))
          //账号
          tvEmailAccout.text = "(" + SPGameSdk.GAME_SDK.getTokenLogic().getAccount(this) + ")"
          tvEmailBind.text = (getString(R.string.sp_changePassword_title))
          accountCenterEmail.visibility = View.VISIBLE
          bound = true
      } else if (SPGameSdk.GAME_SDK.getTokenLogic().getLoginType(this) == 2) { //游客
          // For type 2, binding depends only on whether an email is stored; with no email, bound
          // stays false and the guest label replaces the account.
          if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.tokenLogic.getEmail(this))) {
              bound = false
              tvAmountCenter.text = getString(R.string.sp_guest) //游客账号
              tvBindStatus.text = getString(R.string.sp_accountCenter_status_freePlaying) //免费开玩
          } else {
              bound = true
              tvAmountCenter.text = SPGameSdk.GAME_SDK.tokenLogic.getEmail(this)
              tvEmailAccout.text = "(" + SPGameSdk.GAME_SDK.tokenLogic.getEmail(this) + ")"
              tvEmailBind.text = (getString(R.string.sp_changePassword_title))
              tvBindStatus.text = getString(R.string.sp_accountCenter_status_isBinding) //绑定账号
          }
          accountCenterFacebook.visibility = View.GONE
          accountCenterEmail.visibility = View.VISIBLE
      } else if (SPGameSdk.GAME_SDK.getTokenLogic().getLoginType(this) == 3) { //facebook登录
          tvBindStatus.text = (getString(R.string.sp_accountCenter_status_isBinding))
          accountCenterFacebook.visibility = View.GONE
          accountCenterEmail.visibility = View.VISIBLE
          if (!TextUtils.isEmpty(SPGameSdk.GAME_SDK.tokenLogic.getEmail(this))) {
              bound = true
              tvAmountCenter.text = SPGameSdk.GAME_SDK.tokenLogic.getEmail(this)
              tvEmailBind.text = (SPGameSdk.GAME_SDK.tokenLogic.getEmail(this))
              tvEmailAccout.text = "(" + SPGameSdk.GAME_SDK.tokenLogic.getEmail(this) + ")"
              tvEmailBind.text = (getString(R.string.sp_changePassword_title))
          } else {
              tvAmountCenter.text = ("Facebook " + getString(R.string.sp_account)) //FB账号
              bound = false
          }
      } else { //谷歌
          tvBindStatus.text = (getString(R.string.sp_accountCenter_status_isBinding))
          accountCenterFacebook.visibility = (View.GONE)
          accountCenterEmail.visibility = (View.VISIBLE)
          if (!TextUtils.isEmpty(SPGameSdk.GAME_SDK.tokenLogic.getEmail(this))) {
              bound = true
              tvAmountCenter.text = SPGameSdk.GAME_SDK.tokenLogic.getEmail(this)
              tvEmailBind.text = (SPGameSdk.GAME_SDK.tokenLogic.getEmail(this))
              tvEmailAccout.text = "(" + SPGameSdk.GAME_SDK.tokenLogic.getEmail(this) + ")"
              tvEmailBind.text = (getString(R.string.sp_changePassword_title))
          } else {
              tvAmountCenter.text = ("Google " + getString(R.string.sp_account))
              bound = false
          }
      }
        getRequestedOrientation();
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 30008 is the request code used to start UserDeleteActivity, which sets 30006 only after
        // a 70025 delete response, so only that outcome closes this screen.
        if (requestCode == 30008 && resultCode == 30006) { //删除账号
            finish()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
             R.id.fl_back -> ActivityStack.getInstance().finishActivity(this)
             R.id.tv_logoutAccount -> {
                // When isNetWorkDialog returns false, logout starts at once. Otherwise the button
                // is disabled so a second tap cannot start another logout, and onCancel,
                // onBindEmail or dismissDialog enable it again.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) {
                    logOut()
                } else {
                    tvLogoutAccount.isEnabled = false
                    val loginType=SPGameSdk.GAME_SDK.getTokenLogic().getLoginType(this)
                    // Only a type 2 account with no email gets the confirmation dialog; the
                    // content stays hidden behind it until onCancel shows it again.
                    if (  loginType== 2) {
                        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getEmail(this))) { //游客登录为绑定邮箱账号
                            logoutTipsDialog = LogOutDialogFragment()
                            logoutTipsDialog!!.bindLogOutTips(this)
                            logoutTipsDialog!!.show(supportFragmentManager, "logoutTips")
                            usrContent.visibility = (View.GONE)
                        } else {
                            logOut()
                        }
                    } else { //绑定登录
                        logOut()
                    }
                }
            }
             R.id.fb_copy -> {
                // The shortcut works only when the stored debug flag equals "1".
                if ("1" != SPGameSdk.GAME_SDK.tokenLogic.getDebugFlag(this)) {
                    return
                }

                // Example: taps at 0, 1500 and 2900 ms give counts 1, 2 and 3, which opens the
                // screen and resets the count to 0; a tap 2500 ms after the previous one restarts
                // the count at 1.
                if (System.currentTimeMillis() - lastClickTime > 2000L) {
                    clickCount = 1
                } else {
                    clickCount++
                    if (clickCount >= 3) {
                        clickCount = 0
                        IntentTool.setIntent(this, SettingDataAct::class.java)
                    }
                }
                lastClickTime = System.currentTimeMillis()
            }
             // Unbound opens email binding with the string extra "Y"; bound opens password change.
             R.id.tv_email_bind -> if (!bound) {
                IntentTool.setStringIntent(this, UserbindEmailActivity::class.java, "Y")
            } else {
                IntentTool.setIntent(this, ChagePasswordActivity::class.java)
            }
             // The same cooldown check runs again on the delete screen's confirm button.
             R.id.tv_delete_user -> if (checkDeleteTime()) {
                val intent = Intent(this, UserDeleteActivity::class.java)
                startActivityForResult(intent, 30008)
            }
        }
    }


    /**
     * Allows deletion when no delete time is stored (0) or when
     * CredentialMatcher.hasIntervalPassed accepts the stored time; otherwise it shows the alert
     * toast. UserDeleteActivity writes this time after each deleteAccount success response.
     */
    private fun checkDeleteTime(): Boolean {
        var lastTime = PrefsStore.getInstance().getLong("delete_user", "delete_time", this)
        if (lastTime == 0L) {
              return true
        }
        var result = CredentialMatcher.hasIntervalPassed(lastTime)
        if (result) {
            return true
        }
        ToastUtil.show(this, getString(R.string.sp_cancleAccount_Alert))
        return false

    }

    /**
     * Called by the confirmation dialog when the user chooses to log out anyway.
     */
    override fun onLogOut() {
        logOut()
    }

    /**
     * Undoes what the logout click did before showing the dialog: re-enables the button and shows
     * the content.
     */
    override fun onCancel() {
        if (tvLogoutAccount == null) {
            return
        }
        tvLogoutAccount.isEnabled = true
        usrContent.visibility = (View.VISIBLE)
    }

    /**
     * Opens email binding only if no email is stored yet, then re-enables logout and closes the
     * dialog; onResume refreshes bound on return.
     */
    override fun onBindEmail() {
        //绑定邮箱
        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.tokenLogic.getEmail(this))) { //未绑定
            IntentTool.setIntent(this, UserbindEmailActivity::class.java)
        }
        if (tvLogoutAccount != null) {
            tvLogoutAccount.isEnabled = true
        }
        if (logoutTipsDialog != null) {
            logoutTipsDialog!!.dismiss()
        }
    }

    /**
     * A new LoadingDialog replaces the reference on every call, so dismissDialog only reaches the
     * latest one; the delayed message is posted before the presenter call.
     */
    fun logOut() {
        loadDialog = LoadingDialog()
        loadDialog!!.show(supportFragmentManager, "loadDialog")
        handler.sendEmptyMessageDelayed(0, 1000L)
        presenter!!.logOut()
    }

    /**
     * Clears the Facebook login, auto-login data and token, and resets the SDK login flag and
     * role, before notifying the login listener, so the listener sees a logged-out SDK. SDK data
     * then reloads, the float view closes and the screen finishes; an exception skips every
     * remaining step.
     */
    fun clearSession() {
        try {
            LoginManager.getInstance().logOut()
            SPGameSdk.GAME_SDK.autoLoginLogic.clearAutoLogin(this)
            SPGameSdk.GAME_SDK.tokenLogic.clearToken(this)
            SPGameSdk.GAME_SDK.setLogin(false)
            SPGameSdk.GAME_SDK.setRoleInfo(null)
            SPGameSdk.GAME_SDK.roleBean = null
            if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                SPGameSdk.GAME_SDK.getiLoginListener()!!.logOut()
            }
            SPGameSdk.GAME_SDK.loadData()
            SPGameSdk.GAME_SDK.closeFloatView()
            ActivityStack.getInstance().finishActivity(this)
        } catch (e: Exception) {
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    override fun subscribeEvent(event: Any?) {
    }

    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
    }

    override fun onSuccueesData(code: Int, msg: String?, `object`: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, `object`, typeData)
    }


    /**
     * Re-enables the logout button and dismisses the loading dialog only while it is visible.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (tvLogoutAccount != null) {
            tvLogoutAccount.isEnabled = true
        }
        if (loadDialog != null && loadDialog!!.isVisible) {
            if (loadDialog != null) {
                loadDialog!!.dismiss()
            }
        }
    }
    /**
     * Rebuilds a visible confirmation dialog after a configuration change, as a new instance with
     * the same listener and tag.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (logoutTipsDialog != null && logoutTipsDialog!!.isVisible) {
            logoutTipsDialog!!.dismiss()
            logoutTipsDialog = LogOutDialogFragment()
            logoutTipsDialog!!.bindLogOutTips(this)
            logoutTipsDialog!!.show(supportFragmentManager, "logoutTips")
        }
    }

}
