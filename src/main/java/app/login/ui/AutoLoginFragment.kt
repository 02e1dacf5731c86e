/*
 * Shows the account being signed in during automatic login and, when the stored cancel state is 1,
 * offers a button to abort it. The cancel state is read twice: getLayoutViewId picks the layout
 * with it before baseInit hides the button. The label comes from the fragment arguments'
 * login_type. Cancelling clears pending callbacks, logs out of Facebook, wipes stored auto-login,
 * reloads SDK data and returns to LoginActivity.
 */
package app.login.ui

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.facebook.login.LoginManager
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.login.AuthCallback
import com.zaldenia.sdk.model.login.LoginActivity
import util.ActivityStack

/**
 * 自动登录页
 */
class AutoLoginFragment : CommonFragment<CommonPresenter>() {


	/**
	 * 需要获取控件
	 */
	lateinit var sp_btn_login_calcel_auto: TextView
	lateinit var sp_txt_auto_account: TextView
	/**
	 * Optional; when null, cancelling skips clearing pending messages.
	 */
	var loginHelper: AuthCallback? = null

	override fun baseInit() {
		sp_btn_login_calcel_auto  = rootView.findViewById(R.id.sp_btn_login_calcel_auto)
		sp_txt_auto_account  = rootView.findViewById(R.id.sp_txt_auto_account)
		setListener(sp_btn_login_calcel_auto)
		var name: String? = null
		// Arguments must exist or the !! throws. "login" shows the passed user name, "facebook"
		// and "google" show brand plus the account string, "tourist" shows the guest string,
		// anything else leaves the text empty.
		name = if (TextUtils.equals("login",this.arguments!!.getString("login_type"))) {
			arguments!!.getString("userName")
		} else if (TextUtils.equals("facebook", this.arguments!!.getString("login_type"))) {
			"Facebook " + getString(R.string.sp_account)
		} else if (TextUtils.equals("tourist", this.arguments!!.getString("login_type"))) {
			getString(R.string.sp_guest)
		} else if (TextUtils.equals("google", this.arguments!!.getString("login_type"))) {
			"Google " + getString(R.string.sp_account)
		} else {
			null
		}
		sp_txt_auto_account.text = name
		val cancelAutoLoginState = SPGameSdk.GAME_SDK.tokenLogic.getCancelAutoLoginState(context)

		// only state 1 allows cancelling the automatic login
		if (cancelAutoLoginState!=1){
			sp_btn_login_calcel_auto.visibility=View.GONE
		}
	}

	/**
	 * Needs baseInit to have run, since the button is a lateinit assigned there.
	 */
	fun disableCancelButton(){
		sp_btn_login_calcel_auto.isEnabled=false;
	}
	override fun getLayoutViewId(): Int {
		val cancelAutoLoginState = SPGameSdk.GAME_SDK.tokenLogic.getCancelAutoLoginState(context)
		if (cancelAutoLoginState == 1) {
			return R.layout.auto_waitting_view
		}
		return R.layout.auto_waitting_view_no
	}

	override fun openNetUpdateData() {

	}

	override fun onClick(v: View?) {
		super.onClick(v)
		when (v?.id) {
			R.id.sp_btn_login_calcel_auto -> {
				// The order matters: pending callbacks are dropped and sessions cleared before
				// LoginActivity starts and the host activity finishes.
				loginHelper?.clearPendingMessages()
				LoginManager.getInstance().logOut()
				SPGameSdk.GAME_SDK.autoLoginLogic.clearAutoLogin(context)
				SPGameSdk.GAME_SDK.loadData()
				IntentTool.setIntent(activity, LoginActivity::class.java)
				ActivityStack.getInstance().finishActivity(activity)
			}
		}
	}

	override fun createPresenter(): CommonPresenter {
		return CommonPresenter(this, context)
	}

}
