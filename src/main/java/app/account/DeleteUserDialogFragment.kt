/*
 * Shows a delete-account confirmation dialog whose tip text and confirm callback are supplied
 * through setData before it is shown. init copies the text into the layout and wires the confirm
 * button to the listener. onStart dims what lies behind the window and sizes the window to fill
 * the screen. The presenter callbacks from IView all have empty bodies, so presenter results
 * change nothing here.
 */
package app.account

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment
import com.zaldenia.sdk.common.mvp.view.IView
import com.zaldenia.sdk.model.CommonPresenter

class DeleteUserDialogFragment : CommonDialogFragment<CommonPresenter>(), IView {
    // Unset in a dialog that the system recreates without setData
    var deleteTipsListener: DeleteConfirmListener? = null
    /**
     * Defaults to empty, so the tip view shows blank text if setData has not run before init.
     */
    var tips: String = ""
    override fun getContentView(): Int {
        return R.layout.dialog_delete_user
    }

    /**
     * tips is copied into the view only here; a later setData changes the field but not the text
     * already shown.
     */
    override fun init() {
        rootView.findViewById<TextView>(R.id.tv_delete_confirm_tips)
            .setText(tips)
        rootView.findViewById<TextView>(R.id.tv_delete_confirm)
            .setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Confirm only calls the listener; nothing in this class dismisses the dialog
                    // on confirm.
                    if (deleteTipsListener != null) {
                        deleteTipsListener!!.onConfirm()
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE drops the dialog title bar, and the style resource sets the rest of the
        // window look.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QGTransparentbackgroundDimEnabled)
    }

    override fun onStart() {
        super.onStart()
        // Both dialog and its window are forced non-null, so onStart relies on the dialog already
        // existing.
        val window: Window = dialog?.window!!
        val params: WindowManager.LayoutParams = window.attributes
        // 0.5 darkens what lies behind the window by half.
        params.dimAmount = 0.5f
        window.attributes = params
        val dialog1 = dialog
        if (dialog1 != null) {
            val metrics = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(metrics)
            // The window fills the screen in both directions, so the layout itself decides where
            // the content sits.
            dialog1.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog1.window!!.setGravity(Gravity.CENTER)
        }
    }

    override fun createPresenter(): CommonPresenter? {
        return CommonPresenter(this, context)
    }

    /**
     * Call before the dialog is shown, because init reads tips when it builds the view.
     */
    fun setData(listener: DeleteConfirmListener, tips: String) {
        deleteTipsListener = listener
        this.tips = tips
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {

    }

    override fun failData(code: Int, msg: String?, typeData: String?) {

    }

    override fun dismissDialog() {

    }

    override fun noNetwork(type: String?) {

    }

    override fun onCompleted(typeData: String?) {

    }

    interface DeleteConfirmListener {
        fun onConfirm()
    }
}
