/*
 * Shows a notice before unbinding, with a checkbox and two actions. The checkbox writes
 * "unbindIgnore" into the "setting_file" preferences as "Y" when checked and as an empty string
 * when unchecked. Continue finishes the host activity, opens the SDK notice and, if a login
 * listener is set, reports login success with the stored uuid and token. Register asks the
 * listener to open "openInputEmail".
 */
package account.bindemail

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener
import util.ActivityStack
import util.PrefsStore

class UnbindWarmFragment : CommonFragment<CommonPresenter>() {
    lateinit var continueView: TextView
    lateinit var registerView: TextView
    lateinit var ignoreCheckBox: CheckBox

    /**
     * The host must set this before a register click, because reading an unset lateinit property
     * throws.
     */
    lateinit var listener: IUnbindEmailListener

    override fun getLayoutViewId(): Int {
        return R.layout.unbind_warm_fragment
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun baseInit() {
        continueView = rootView.findViewById(R.id.tv_continue)
        registerView = rootView.findViewById(R.id.tv_register)
        ignoreCheckBox = rootView.findViewById(R.id.cb_ignore)
        setListener(continueView)
        setListener(registerView)
        // The preference is written on every toggle, not when continue is pressed. Unchecking
        // stores an empty string rather than removing the key.
        ignoreCheckBox.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                PrefsStore.getInstance()
                    .putString("setting_file", "unbindIgnore", "Y", context)
            } else {
                PrefsStore.getInstance()
                    .putString("setting_file", "unbindIgnore", "", context)
            }
        }
    }

    override fun openNetUpdateData() {}
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == null) {
            return
        }
        val id = v.id
        if (id == R.id.tv_continue) {
            // The host activity is finished first, and the notice and login callback follow.
            ActivityStack.getInstance().finishActivity(activity)
            val gameSdk = SPGameSdk.GAME_SDK
            gameSdk.openNotice(context)
            // The callback runs only when a login listener is registered, and the uuid and token
            // are read from tokenLogic at click time.
            if (gameSdk.getiLoginListener() != null) {
                val uuid = gameSdk.tokenLogic.getUuidString(context)
                val token = gameSdk.tokenLogic.getTokenString(context)
                gameSdk.getiLoginListener().loginSuccess(uuid, token)
            }
        } else if (id == R.id.tv_register) {
            if (listener == null) {
                return
            }
            // The second argument is empty because no address has been entered at this step.
            listener.open("openInputEmail", "")
        }
    }
}
