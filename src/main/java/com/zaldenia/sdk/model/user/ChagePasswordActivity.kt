/*
 * Lets the user change their password. Two masked fields each get an eye toggle, and submit checks
 * both inputs, hashes them with MD5 and hands them to the presenter. The result is not acted on at
 * once: both it and a one-second timer post to a Handler, which only dismisses the loading dialog
 * and handles the code once both have arrived. A 200 result stores the hashed new password for
 * automatic login and closes the screen, and other codes are logged and toasted. failData instead
 * shows its message right away.
 */
package com.zaldenia.sdk.model.user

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
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import dialog.LoadingDialog
import util.ActivityStack
import util.ErrorLogger
import util.Md5Util
import util.ToastUtil
import java.util.HashMap

class ChagePasswordActivity : CommonActivity<CommonPresenter>() {


    lateinit var btSubmit: LinearLayout
    lateinit var flExit: ImageView
    lateinit var ivPasswordEye: ImageView
    lateinit var ivPasswordEyeOld: ImageView
    lateinit var etNewPw: EditText
    lateinit var etOldPw: EditText
    /**
     * These flags track whether each field currently shows plain text. They start false to match
     * the masked input and flip on each eye tap.
     */
    var oldPasswordVisible: Boolean = false
    var newPasswordVisible: Boolean = false

    var loadingDialog: LoadingDialog? = null


    override fun baseInit() {
        btSubmit = findViewById(R.id.bt_submit)
        flExit = findViewById(R.id.fl_exit)
        ivPasswordEye = findViewById(R.id.iv_password_eye)
        ivPasswordEyeOld = findViewById(R.id.iv_password_eye_old)
        etNewPw = findViewById(R.id.et_new_pw)
        etOldPw = findViewById(R.id.et_old_pw)
        setListener(btSubmit)
        setListener(flExit)
        setListener(ivPasswordEye)
        setListener(ivPasswordEyeOld)

        // Each watcher shows its eye icon only while its field holds text, so an empty field has
        // no toggle.
        etNewPw.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (null == s || (s.isEmpty())) {
                    ivPasswordEye.visibility = View.GONE
                } else {
                    ivPasswordEye.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        etOldPw.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (null == s || (s.isEmpty())) {
                    ivPasswordEyeOld.visibility = View.GONE
                } else {
                    ivPasswordEyeOld.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    override fun getLayoutViewId(): Any? {
        return R.layout.sp_activity_changepassword
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (null == v) {
            return
        }
        val id = v.id
        when (id) {
            R.id.iv_password_eye -> {
                // While the field is hidden, the tap shows the open-eye image and plain text.
                // Otherwise it restores the closed eye and masking, and then the flag flips to the
                // new state.
                if (!newPasswordVisible) {
                    ivPasswordEye.setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_open
                        )
                    )
                    etNewPw.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    ivPasswordEye.setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_close
                        )
                    )
                    etNewPw.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                newPasswordVisible = !newPasswordVisible

                //光标移动到末尾
                etNewPw.setSelection(etNewPw.length())
            }
            R.id.iv_password_eye_old -> {
                if (!oldPasswordVisible) {
                    ivPasswordEyeOld.setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_open
                        )
                    )
                    etOldPw.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    ivPasswordEyeOld.setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_close
                        )
                    )
                    etOldPw.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                oldPasswordVisible = !oldPasswordVisible
                //光标移动到末尾
                etOldPw.setSelection(etOldPw.length())
            }
            R.id.fl_exit -> ActivityStack.getInstance().finishActivity(this)
            R.id.bt_submit -> {
                val oldPassword = etOldPw.text.toString()

                 // This is stored in the property rather than a local because the Handler reads it
                 // later, after this click has returned, to save its hash.
                 newPassword = etNewPw.text.toString()
                // Both passwords need at least six characters. For example, an old password of
                // five characters such as "abc12" shows the length error and nothing is sent.
                if(TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || oldPassword.length < 6 || newPassword.length < 6){
                    ToastUtil.showStringRes(this, R.string.error_password_l)
                    return
                }

                // When the network check returns false, submission stops before any of the state
                // below is changed.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) return
                // The button stays disabled until dismissDialog re-enables it, which blocks repeat
                // submits while a request is pending.
                btSubmit.isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog?.show(supportFragmentManager, "loadDialog")
                // Both gates are reset so that leftovers from an earlier attempt cannot let the
                // Handler act early. The one-second minimum timer is then posted as message 0.
                delayPassed = false
                resultCode = 0
                handler.sendEmptyMessageDelayed(0, 1000)
                val map = HashMap<String, Any>()
                // Only MD5 hashes of the passwords go into the request map.
                map["old_password"] = Md5Util.getMD5Str(oldPassword)
                map["new_password"] = Md5Util.getMD5Str(newPassword)

                presenter.chagePassword(map)
            }
        }
    }

    var newPassword = ""

    // 等最短加载时间已过且请求结果已到达后再处理结果
    var handler: Handler = object : Handler() {
        // Message 0 marks the timer as done and message 1 carries the result code, so whichever
        // comes second passes both checks. For example, a 200 arriving at 300 ms is stored but
        // stops at the delayPassed check; the timer message at 1000 ms then finishes the flow. A
        // resultCode of 0 means no result yet, so processing waits.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                delayPassed = true
            }
            if (msg.what == 1) {
                resultCode = msg.obj as Int
            }
            if (!delayPassed) return
            if (resultCode == 0) return
            dismissDialog()

            if (resultCode == 200) {
                // The hash is computed again from the kept plain newPassword, which matches the
                // value sent as new_password.
                SPGameSdk.GAME_SDK.getAutoLoginLogic().savePassword(Md5Util.getMD5Str(newPassword))
                ActivityStack.getInstance().finishActivity(this@ChagePasswordActivity)
            } else {
                ErrorLogger.log(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtil.showStringRes(this@ChagePasswordActivity, CodeType.COMMON_TYPE.getStringId(resultCode))
            }
        }
    }
    var delayPassed: Boolean = false // 最短加载时间已过

    /**
     * Zero stands for no result yet. onSuccueesData fills it through message 1, and each submit
     * resets it.
     */
    var resultCode: Int = 0

    /**
     * Re-enables submit, and closes the loading dialog only when it is visible, so the repeated
     * calls from the Handler, failData and onPause do not dismiss it twice.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (null != btSubmit) {
            btSubmit.isEnabled = true
        }
        if (null != loadingDialog && loadingDialog!!.isVisible) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * A failed request bypasses the Handler: the message is toasted and the dialog closed at once,
     * without waiting for the minimum time.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtil.showMessage(this, msg)
        dismissDialog()
    }

    /**
     * The code is not handled here. It is posted to the Handler as message 1, with the code in
     * obj, so it is processed together with the minimum-time gate.
     */
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        val message = Message()
        message.obj = code
        message.what = 1
        handler.sendMessage(message)
    }

    override fun onPause() {
        super.onPause()
        dismissDialog()
        if (null == handler) {
            return
        }
        // Pending timer and result messages are dropped. A result already copied into resultCode
        // is still handled once the immediate message 0 below runs.
        handler.removeMessages(0)
        handler.removeMessages(1)
        // The loading is put away above, so the result no longer waits for the minimum time
        if (!delayPassed) handler.sendEmptyMessage(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null == handler) {
            return
        }
        // Clearing both message types keeps queued timer or result messages from reaching
        // handleMessage after the screen is destroyed.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }


    override fun subscribeEvent(`object`: Any?) {

    }
}
