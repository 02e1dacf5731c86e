/*
 * Shows the user policy page in a web view. On setup it asks the presenter for the policy. When
 * the answer arrives with code 200, it loads the returned address into the web view, whose chrome
 * client drives a progress bar. Any other code is logged and shown as a toast, and the back image
 * closes the screen through the shared activity stack.
 */
package com.zaldenia.sdk.model.login

import android.graphics.Color
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import com.google.gson.JsonObject
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import util.ActivityStack
import util.ErrorLogger
import util.ToastUtil

class AgreementActivity : CommonActivity<CommonPresenter>() {

    lateinit var flBack : ImageView
    lateinit var tvContent: WebView
    private lateinit var loadProgressBar: ProgressBar

    override fun baseInit() {
        flBack = findViewById(R.id.fl_back)
        tvContent = findViewById(R.id.tv_content)
        loadProgressBar = findViewById(R.id.loadProgressBar)
        tvContent.webChromeClient = webChromeClient
        setListener(flBack)
        // The result comes back through onSuccueesData, which needs the views bound above.
        presenter.userPolicy()
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this,this)
    }

    override fun getLayoutViewId(): Int? {

        return R.layout.layout_agree
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if(v?.id == R.id.fl_back){
            ActivityStack.getInstance().finishActivity(this)
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        if(code == 200){
            // On success the payload is cast to a JsonObject and its "url" member is read as a
            // string. The settings below enable scripts, widen the viewport, fit the page to the
            // screen and clear the background before loading.
            val json = data as JsonObject
            if(null != tvContent){
                tvContent.settings.javaScriptEnabled = true
                tvContent.settings.useWideViewPort = true
                tvContent.settings.loadWithOverviewMode = true
                tvContent.setBackgroundColor(Color.TRANSPARENT)
                tvContent.background.alpha = 0
                tvContent.loadUrl(json["url"].asString)
            }


        }else{
            // The failing code is mapped to a code type for the log and is also passed as-is to
            // the toast.
            ErrorLogger.log(CodeType.COMMON_TYPE.getCodeType(code))
            ToastUtil.showCode(this, code)
        }
    }
    var webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // A value of 100 hides the bar. Any lower value shows the bar again if it was hidden
            // and sets it to that value, so a reload after completion brings the bar back.
            if (newProgress == 100) {
                // 网页加载完成
                loadProgressBar.visibility = View.GONE
            } else {
                // 加载中
                if (View.GONE == loadProgressBar.visibility) {
                    loadProgressBar.visibility = View.VISIBLE
                }
                loadProgressBar.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    override fun subscribeEvent(`object`: Any?) {

    }

}
