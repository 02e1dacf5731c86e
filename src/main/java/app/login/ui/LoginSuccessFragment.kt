/*
 * Shows a login-success prompt in the dialog_prompt_login_success layout, labelled with the
 * signed-in account taken from the fragment arguments.
 */
package app.login.ui

import android.text.TextUtils
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

/**
 * 登录成功提示页
 */
class LoginSuccessFragment: CommonFragment<CommonPresenter>(){
    /**
     * 需要获取控件
     */

    lateinit var tv_userName:TextView
    override fun baseInit() {
        tv_userName=rootView.findViewById(R.id.tv_userName)
        var name:String?=null;
        // Unlike the auto-login page, a guest shows "guest account" here and there is no "google"
        // case, so a Google login leaves the label empty.
        name = if (TextUtils.equals("login", arguments!!.getString("login_type"))) {
            arguments!!.getString("userName")
        } else if (TextUtils.equals("facebook", arguments!!.getString("login_type"))) {
            "Facebook " + getString(R.string.sp_account)
        } else if (TextUtils.equals("tourist", arguments!!.getString("login_type"))) {
            getString(R.string.sp_guest)+" "+getString(R.string.sp_account)
        } else {
            null
        }
        tv_userName.text=name

    }
    override fun getLayoutViewId(): Int {
        return R.layout.dialog_prompt_login_success
    }
    override fun openNetUpdateData() {
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this,this.context)
    }
}
