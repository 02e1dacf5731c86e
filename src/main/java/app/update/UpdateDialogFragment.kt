/*
 * Shows an update prompt whose button either starts an in-app download or sends the user to the
 * store, chosen by the download_link in the fragment arguments. baseInit must run before any
 * click, because it fills the lateinit bundle and button and registers the click through
 * setListener.
 */
package app.update

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.update.UpdateDownloadActivity
import util.ActivityStack

class UpdateDialogFragment : CommonFragment<CommonPresenter>() {
    lateinit var bundle: Bundle
    lateinit var updateButton: TextView
    override fun baseInit() {
        updateButton = rootView.findViewById(R.id.sp_btn_update_now)
        // Arguments are required; with none, this throws.
        bundle = arguments!!
        setListener(updateButton)
    }

    override fun openNetUpdateData() {}
    override fun getLayoutViewId(): Int {
        return R.layout.sp_dialog_update
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sp_btn_update_now -> {
                // A link to an APK is downloaded in the app, any other link is opened in the store
                val apkIndex: Int = bundle.getString("download_link")?.indexOf("apk")!!
                if (apkIndex > 0) {
                    // Forwards the whole argument bundle, then finishes the current activity.
                    IntentTool.setBundleIntent(getContext(), UpdateDownloadActivity::class.java, bundle)
                    ActivityStack.getInstance().finishActivity(activity)
                } else {
                    IntentTool.doGooglePlayStoreUrl(context, bundle.getString("download_link"))
                }
            }
        }
    }

    override fun createPresenter(): CommonPresenter? {
        // This fragment uses no presenter.
        return null
    }
}
