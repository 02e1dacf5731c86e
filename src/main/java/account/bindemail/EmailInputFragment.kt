/*
 * Collects an email address, checks it locally, and sends it through the presenter's findPassword
 * call with type "2" and the device uuid, keeping a loading dialog up meanwhile. A submit click
 * resets the handler state and posts a delayed message 0, while onSuccueesData posts message 1
 * carrying the server code. The handler acts only once both have arrived: it closes the dialog and
 * then either passes the address on to the "openBindEmail" step or logs the code and shows it as a
 * toast. failData skips the handler and dismisses the dialog at once, and onPause and
 * onDestroyView drop any pending messages.
 */
package account.bindemail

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
import com.zaldenia.sdk.model.listener.IUnbindEmailListener
import util.EmailValidator
import util.ErrorLogger
import util.ToastUtil
import dialog.LoadingDialog

class EmailInputFragment : CommonFragment<CommonPresenter>() {
    lateinit var submitLayout: LinearLayout
    lateinit var exitView: ImageView
    lateinit var emailClearView: ImageView
    lateinit var emailInput: EditText
    /**
     * Set on each submit click and read later by the handler, so the listener gets the address
     * that was sent, not whatever the field holds when the result arrives.
     */
    lateinit var email: String
    /**
     * Null until the first submit, and replaced with a new dialog on each submit.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * The host must assign this before a successful result or an exit click, because reading an
     * unset lateinit property throws.
     */
    lateinit var listener: IUnbindEmailListener
     /**
      * Both flags are reset on every submit, so a delay or result from an earlier request cannot
      * pair with a newer one.
      */
     var delayPassed = false
    /**
     * A value of 0 means no server answer yet, so the handler waits while it stays 0.
     */
    var resultCode = 0

    // what 0: the minimum delay has passed; what 1: the server answered with a code.
    // The result is handled only once both have happened.
    var handler: Handler = object : Handler() {
        override
        fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A delay of at least one second before the result shows stops the loading dialog from
            // flashing; delayPassed marks that this delay has elapsed.
            if (msg.what == 0) {
                delayPassed = true
            }
            if (msg.what == 1) {
                // The code arrives boxed in obj from onSuccueesData.
                resultCode = msg.obj as Int
            }
            if (!delayPassed) {
                return
            }
            // Example: a 200 reply at 300 ms is stored and returns here; the delay message at 1000
            // ms sets delayPassed and then opens the bind step.
            if (resultCode == 0) {
                return
            }
            dismissDialog()
            if (resultCode == 200) {
                listener.open("openBindEmail", email)
            } else {
                // The code is first logged through the common code table and then shown as a
                // toast.
                ErrorLogger.log(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtil.showCodeToast(context, resultCode)
            }
        }
    }

    override fun getLayoutViewId(): Int {
        return R.layout.fragment_bindemail_sendcode
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun baseInit() {
        submitLayout = rootView.findViewById(R.id.tv_submit)
        exitView = rootView.findViewById(R.id.fl_exit)
        emailClearView = rootView.findViewById(R.id.iv_email_clear)
        emailInput = rootView.findViewById(R.id.et_email)
        setListener(submitLayout)
        setListener(exitView)
        setListener(emailClearView)
        // The clear icon is visible only while the field holds text.
        emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    emailClearView.visibility = View.GONE
                } else {
                    emailClearView.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun openNetUpdateData() {}
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        // The result goes through the handler rather than being acted on here, so it can wait for
        // the minimum delay.
        val message = Message()
        message.what = 1
        message.obj = code
        handler.sendMessage(message)
    }

    override fun dismissDialog() {
        super.dismissDialog()
        // Re-enables the submit button, which the click disables, so a result, a failure or a
        // pause all let the user try again.
        submitLayout.isEnabled = true
        // The visibility check also covers a pause before any submit, when no dialog is showing.
        if (loadingDialog != null && loadingDialog!!.isVisible) {
            loadingDialog!!.dismiss()
        }
    }

    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        // A failure is shown without the minimum delay. The delay message that is still pending
        // later finds resultCode at 0 and returns.
        ToastUtil.showToast(context, msg)
        dismissDialog()
    }

    override fun onPause() {
        super.onPause()
        dismissDialog()
        if (handler == null) {
            return
        }
        // Dropping both message types cancels a pending delay or result. Nothing completes that
        // request afterwards, and its dialog is already dismissed.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (handler == null) {
            return
        }
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == null) {
            return
        }
        val id = v.id
        if (id == R.id.tv_submit) {
            email = emailInput.text.toString()
            // The empty check runs before the format check, so each case gets its own message.
            if (TextUtils.isEmpty(email)) {
                ToastUtil.showToastRes(context, R.string.sp_error_email_empty)
                return
            }
            if (!EmailValidator.isValidEmail(email)) {
                ToastUtil.showToastRes(context, R.string.sp_error_email_invalid)
                return
            }
            // When the network check fails, nothing is sent and the button stays enabled.
            if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                return
            }
            // Disabled until dismissDialog, to prevent duplicate requests while one is in flight.
            submitLayout.isEnabled = false
            loadingDialog = LoadingDialog()
            loadingDialog!!.show(childFragmentManager, "loadDialog")
            delayPassed = false
            resultCode = 0

            handler.sendEmptyMessageDelayed(0, 1000)
            val params: MutableMap<String, Any> = HashMap()
            params["email"] = email
            params["type"] = "2"
            params["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUuidString(context)
            presenter.findPassword(params)
        } else if (id == R.id.fl_exit) {
            if (listener == null) {
                return
            }
            listener.close("closeInputEmail")
        } else if (id == R.id.iv_email_clear) {
            // Clearing the text makes the watcher hide this icon again.
            emailInput.setText(null)
        }
    }
}
