/*
 * Asks the user to confirm account deletion. The confirm button passes the same cooldown check as
 * the account center, then shows a loading dialog and calls the presenter's deleteAccount with an
 * empty parameter map. A success response tagged deleteAccount stores the current time as the new
 * cooldown start, picks a tip from the response code and shows it in a dialog. Confirming that
 * dialog after a 70025 response sets result 30006 and logs out through the SDK before finishing,
 * which makes the account center close as well.
 */
package com.zaldenia.sdk.model.user

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import app.account.DeleteUserDialogFragment
import util.ActivityStack
import util.CredentialMatcher
import util.PrefsStore
import util.ToastUtil
import dialog.LoadingDialog

class UserDeleteActivity : CommonActivity<CommonPresenter?>(), DeleteUserDialogFragment.DeleteConfirmListener {
    private lateinit var flBack: ImageView
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView
    var loadDialog: LoadingDialog? = null
    var tipsDialog: DeleteUserDialogFragment? = null
    /**
     * Assigned in onSuccueesData before tipsDialog is created, so it is set whenever
     * onConfigurationChanged rebuilds the dialog.
     */
    private lateinit var deleteTips : String
    /**
     * Code of the last deleteAccount success response, compared with 70025 in onConfirm.
     */
    private var  resultCode =0
    override fun baseInit() {
        flBack = findViewById(R.id.fl_back)
        tvCancel = findViewById(R.id.tv_cancel)
        tvConfirm = findViewById(R.id.tv_confirm)
        setListener(flBack)
        setListener(tvCancel)
        setListener(tvConfirm)
    }


    override fun getLayoutViewId(): Any? {
        return R.layout.account_delete_activity
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when ( v?.id) {
             R.id.fl_back -> ActivityStack.getInstance().finishActivity(this)
             R.id.tv_cancel -> ActivityStack.getInstance().finishActivity(this)
             R.id.tv_confirm -> {
                 if (checkDeleteTime()) {
                     loadDialog = LoadingDialog()
                     loadDialog!!.show(supportFragmentManager, "loadDialog")
                     presenter!!.deleteAccount(HashMap<String, String>())
                 }
            }
        }
    }

    //检查距上次删除请求的时间是否允许再次删除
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


    override fun subscribeEvent(message: Any?) {
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    /**
     * Shows the server message and closes the loading dialog; no time is stored, so a failed
     * request starts no cooldown.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtil.show(this,msg)
        dismissDialog()
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        dismissDialog()

        // Only responses tagged deleteAccount are handled; the time is stored for every code that
        // reaches here, so any such answer starts the cooldown.
        if ("deleteAccount" == typeData) {
            resultCode = code
            PrefsStore.getInstance().put("delete_user", "delete_time", System.currentTimeMillis(), this)
            // 200 and 70025 have their own tips; any other code shows the server's message.
            when (code) {
                200 -> {
                    // The success template takes the services_account from the stored user info as
                    // its format argument.
                    deleteTips = String.format(
                        getString(R.string.sp_cancleSuccess_Alert),
                        SPGameSdk.GAME_SDK.tokenLogic.getUserInfo(this).services_account
                     )
                }
                70025 -> {
                    deleteTips = (getString(R.string.sp_user_delete_success_tips)
                            )
                }
                else -> deleteTips = msg ?: ""
            }

            tipsDialog = DeleteUserDialogFragment()
            tipsDialog!!.setData(this,deleteTips)
            tipsDialog!!.show(supportFragmentManager, "logoutTips")
       }
    }


    override fun dismissDialog() {
        super.dismissDialog()
        if (loadDialog != null) {
            if (loadDialog != null) {
                loadDialog!!.dismiss()
            }
        }
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (tipsDialog != null && tipsDialog!!.isVisible) {
            tipsDialog!!.dismiss()
            tipsDialog = DeleteUserDialogFragment()
            tipsDialog!!.setData(this,deleteTips)
            tipsDialog!!.show(supportFragmentManager, "logoutTips")
        }
    }

    /**
     * The screen finishes for every code, but the result and the SDK logout happen only after a
     * 70025 response.
     */
    override fun onConfirm() {
        if (tipsDialog != null ) {
            tipsDialog!!.dismiss()
          }
        if (resultCode == 70025) {
            setResult(30006)
            SPGameSdk.GAME_SDK.logOut(this)
        }
        ActivityStack.getInstance().finishActivity(this)

    }
}
