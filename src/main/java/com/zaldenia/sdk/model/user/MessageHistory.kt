/*
 * Lists the stored messages for the current app in a scrolling list with paging and
 * pull-to-refresh turned off. The back image closes the screen through the activity stack.
 */
package com.zaldenia.sdk.model.user

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import app.account.MessageAdapter
import util.ActivityStack

class MessageHistory : CommonActivity<CommonPresenter>() {



    lateinit var  flBack: ImageView
    lateinit var messageList: XRecyclerView
    override fun baseInit() {
        flBack = findViewById(R.id.fl_back)
        messageList = findViewById(R.id.message_list)
        setListener(flBack)

        // Messages are read once from the SDK's local database, filtered by the app ID from the
        // SDK parameters, and handed to the adapter as a fixed list.
        val list = SPGameSdk.GAME_SDK.getDb().messageDao()
            .getMessages(ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID())
        messageList.layoutManager = LinearLayoutManager(this)
        val adapter = MessageAdapter(this, list)
        messageList.adapter = adapter
        // The whole list is already loaded, so load-more and pull refresh are both turned off.
        messageList.setLoadingMoreEnabled(false)
        messageList.setPullRefreshEnabled(false)
    }

    override fun getLayoutViewId(): Any? {
        return R.layout.message_history_activity
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v!!.id){
            R.id.fl_back ->{
               ActivityStack.getInstance().finishActivity(this)
            }
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this,this)
    }

    override fun subscribeEvent(`object`: Any?) {

    }
}
