/*
 * Shows a logout prompt with three exits: one button reports onLogOut, another reports
 * onBindEmail, and the close icon or the back key dismiss the dialog. The listener comes from
 * bindLogOutTips and must be bound before the user acts, or presses do nothing. Each call to this
 * class's dismiss override also reports onCancel. The IView presenter callbacks have empty bodies,
 * and onStart dims the background by half and sets the window to full screen.
 */
package app.account

import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment
import com.zaldenia.sdk.common.mvp.view.IView
import com.zaldenia.sdk.model.CommonPresenter
import dialog.LogOutDialogListener

class LogOutDialogFragment : CommonDialogFragment<CommonPresenter>(), IView {
    /**
     * Single slot; with null, button presses are ignored and dismiss reports nothing.
     */
    var logOutTipsListener: LogOutDialogListener? = null

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {

    }

    override fun failData(code: Int, msg: String?, typeData: String?) {

    }

    override fun onCompleted(typeData: String?) {

    }

    override fun dismissDialog() {

    }

    override fun noNetwork(type: String?) {

    }

    override fun getContentView(): Int {
        return R.layout.dialog_logout
    }

    override fun init() {
        // This button reports onLogOut and leaves the dialog open; nothing here dismisses it.
        rootView.findViewById<TextView>(R.id.sp_btn_network_later)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (logOutTipsListener != null) {
                        logOutTipsListener!!.onLogOut()
                    }
                }
            })
        // Reports onBindEmail and, like the logout button, does not dismiss the dialog.
        rootView.findViewById<TextView>(R.id.sp_btn_update_now)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (logOutTipsListener != null) {
                        logOutTipsListener!!.onBindEmail()
                    }
                }
            })
        rootView.findViewById<ImageView>(R.id.fl_exit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // dismiss tells the listener onCancel
                    dismiss()
                }
            })
        // dialog is forced non-null, so init must run after the Dialog has been created.
        dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialogInterface: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                // Only back closes the dialog, once, on its release; other keys go on as usual
                if (keyCode != KeyEvent.KEYCODE_BACK) return false
                // Example: a back press sends ACTION_DOWN and then ACTION_UP; returning true
                // consumes both events, but only the UP calls dismiss, so onCancel is reported a
                // single time.
                if (event.action == KeyEvent.ACTION_UP) dismiss()
                return true
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same window style as the delete dialog: no title bar, with the rest set by the style
        // resource.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QGTransparentbackgroundDimEnabled)
    }

    override fun onStart() {
        super.onStart()
        // Forced non-null, so onStart relies on the dialog already existing.
        val window: Window = dialog?.window!!
        val params: WindowManager.LayoutParams = window.attributes
        params.dimAmount = 0.5f
        window.attributes = params
        val dialog1 = dialog
        if (dialog1 != null) {
            val metrics = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(metrics)
            dialog1.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog1.window!!.setGravity(Gravity.CENTER)
        }
    }

    override fun createPresenter(): CommonPresenter? {
        return CommonPresenter(this, context)
    }

    /**
     * Replaces any listener bound earlier.
     */
    fun bindLogOutTips(listener: LogOutDialogListener) {
        logOutTipsListener = listener
    }

    /**
     * Only calls to this method report onCancel. That includes a dismiss started from inside the
     * listener's own onLogOut or onBindEmail, which would then also receive onCancel.
     */
    override fun dismiss() {
        super.dismiss()
        if (logOutTipsListener != null) {
            logOutTipsListener!!.onCancel()
        }
    }
}
