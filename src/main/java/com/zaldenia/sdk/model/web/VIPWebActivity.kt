/*
 * Hosts a WebView page whose address comes from the SDK's token logic, with a JavaScript bridge, a
 * load progress bar and file picking for the page's upload fields. baseInit wires the chrome
 * client, the bridge and the web client, then loads the address. If the render process dies, the
 * web client puts a fresh view with the same id in its place and runs baseInit again. A file
 * request from the page stores a callback in uploadMessage or filePathCallback and launches a
 * picker under one of two request codes. onActivityResult then answers the callback stored for
 * that code.
 */
package com.zaldenia.sdk.model.web

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

import app.bridge.JsBridge

import java.io.File
import java.io.IOException
import java.util.HashMap

import util.ScreenUtil
import util.ToastUtil

import wendu.dsbridge.DWebView

class VIPWebActivity : CommonActivity<CommonPresenter>() {
    /**
     * Nullable because onRenderProcessGone destroys the view and clears this field before baseInit
     * binds the replacement.
     */
    var webView: DWebView? = null
    var intentPackage: String? = null
    private lateinit var progressBar: ProgressBar

    /**
     * Set by handler whenever it receives a message, and reset in onResume.
     */
    var resumeReload: Boolean = false
    /**
     * Single-uri callback, answered in onActivityResult under fileChooserRequestCode.
     */
    var uploadMessage: ValueCallback<Uri>? = null

    /**
     * Multi-uri callback, answered under videoRequestCode and cleared once answered.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * 199 * 1024 * 1024 = 208,666,624 bytes, which fits in an Int; isFileSizeWithinLimit accepts
     * only sizes strictly below it.
     */
    val fileSizeLimit = 199 * 1024 * 1024 // 199 MB

    /**
     * Every message, whatever its what or data, only raises resumeReload; baseInit passes this
     * handler to JsBridge.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            resumeReload = true
        }
    }
    /**
     * The two codes choose which callback onActivityResult answers: 1 serves uploadMessage and 2
     * serves filePathCallback. Code 2 is used for every onShowFileChooser pick, not only video.
     */
    val fileChooserRequestCode = 1
    val videoRequestCode = 2

    var chromeClient: WebChromeClient = object : WebChromeClient() {
        // At 100 the bar hides. Any other value, such as 40, makes the bar visible again and sets
        // it to 40.
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (newProgress == 100) {
                this@VIPWebActivity.progressBar.visibility = View.GONE
            } else {
                if (View.GONE == this@VIPWebActivity.progressBar.visibility) {
                    this@VIPWebActivity.progressBar.visibility = View.VISIBLE
                }
                this@VIPWebActivity.progressBar.setProgress(newProgress)
            }
            super.onProgressChanged(view, newProgress)
        }

        // Launches a picker for any MIME type, whatever acceptType holds, and leaves the answer to
        // onActivityResult.
        fun browseFile(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
            uploadMessage = uploadMsg // Use to set callback for response upon choosing file
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*" // Set MIME type for file selection

            // Create a chooser intent to allow the user to select the file
            startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                fileChooserRequestCode
            )
        }

        // Limits the pick to images; acceptType and capture do not change the intent.
        fun chooseFileWithCapture(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
            uploadMessage = uploadMsg // Store the callback to be triggered later

            // Create an intent for picking an image
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode)
        }

        fun chooseImage(uploadMsg: ValueCallback<Uri>?) {
            uploadMessage = uploadMsg // Store the callback to be triggered later

            // Create an intent for picking an image
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        ): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this@VIPWebActivity.filePathCallback = filePathCallback
                val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
                intent.type = fileChooserParams!!.acceptTypes[0]
                startActivityForResult(
                    intent,
                    videoRequestCode
                )
            } else {
                chooseFile(filePathCallback, fileChooserParams!!.getAcceptTypes()[0])
            }
            return true
        }
    }
    /**
     * Also re-entered after a render-process crash, so it looks the view up by id again. The
     * clients and the bridge must be set before loadUrl.
     */
    override fun baseInit() {
        var url = SPGameSdk.GAME_SDK.tokenLogic.getVipUrl(this)
        webView =  findViewById(R.id.common_web)
        progressBar = findViewById(R.id.loadProgressBar)
        webView!!.setHorizontalScrollBarEnabled(false)
        webView!!.setVerticalScrollBarEnabled(false)
        var parseUrl: String?
        var bundle = intent.getBundleExtra("bundle")

        webView!!.setWebChromeClient(chromeClient)
        // Any message the bridge sends to this handler sets resumeReload.
        webView!!.addJavascriptObject(JsBridge(this, this, this.handler), null)
        if (bundle != null) {
            parseUrl = bundle.getString("url")
            val indexOf = parseUrl!!.indexOf("#")
            if (indexOf > 0) {
                HashMap<String, String>()
            }
        }

      webView!!.setWebViewClient(object : WebViewClient() {
            // Acts only for this activity's own view. It detaches and destroys the view, then adds
            // a new DWebView with the same id and layout params at index 0. Re-running baseInit
            // lets findViewById find the new view and reload the address. Returning true keeps the
            // app process alive.
            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?):
                Boolean {
                if (view === webView) {
                    val parent = webView!!.parent as ViewGroup
                    val layoutParams: ViewGroup.LayoutParams = webView!!.layoutParams
                    parent.removeView(webView)
                    webView!!.destroy()
                    webView = null
                    val newWebView = DWebView(this@VIPWebActivity)
                    newWebView.id = R.id.common_web
                    parent.addView(newWebView, 0, layoutParams)
                    baseInit()
                    return true
                }
                return super.onRenderProcessGone(view, detail)
            }

            // Facebook links and non-http schemes are opened outside the WebView
            @Deprecated("")
            override fun shouldOverrideUrlLoading(view: WebView, url: String):
                Boolean {
                return if (url.contains("www.facebook.com")) {
                    openExternalUrl(url)
                    true
                } else if (url.startsWith("http:")) {
                    false
                } else if (url.startsWith("https:")) {
                    false
                } else {
                    openUrlOrIntent(url)
                    true
                }
            }
        })
        // The address loaded is the one from tokenLogic; the bundle's url is read but not loaded.
        webView!!.loadUrl(url)
    }
    override fun getLayoutViewId(): Any {
        return R.layout.web_vip
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == fileChooserRequestCode) {
            if (uploadMessage == null) return
            // A cancelled pick, or a result with no data, answers null and clears the callback.
            var result: Uri? = if (intent == null || resultCode != RESULT_OK) null else intent.data
            if (result == null) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
                return
            }
            val resolver = contentResolver
            try {
                result = intent!!.data
                // Decoding the bitmap makes a content that cannot be read as an image throw
                // IOException, which answers null.
                MediaStore.Images.Media.getBitmap(resolver, result)
                // Queries the file path column so the page can receive a file uri instead of a
                // content uri when a path is known.
                val cursor = managedQuery(result, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                // Without a path column, row or value the picked content uri itself is answered
                val path: String? = if (columnIndex >= 0 && cursor.moveToFirst()) cursor.getString(columnIndex) else null
                val pickedUri = if (path != null) Uri.fromFile(File(path)) else result
                uploadMessage!!.onReceiveValue(pickedUri)
            } catch (e: IOException) {
                uploadMessage!!.onReceiveValue(null)
            }
        } else if (requestCode == videoRequestCode) {
            if (filePathCallback == null) return
            // In this branch a cancel or a missing uri answers an empty array rather than null.
            val result: Uri? = if (intent == null || resultCode != RESULT_OK) null else intent.data

            if (result != null) {
                // For example, a 250 MB file (262,144,000 bytes) fails the check, so the page gets
                // a toast and an empty array.
                if (isFileSizeWithinLimit(result)) {
                    filePathCallback!!.onReceiveValue(arrayOf(result))
                } else {
                    ToastUtil.showToast(
                        this, getString(R.string.sp_video_oversize))
                    filePathCallback!!.onReceiveValue(arrayOf())
                }
            } else {
                filePathCallback!!.onReceiveValue(arrayOf())
            }
            // Cleared after every answer, so a later chooser starts without a pending callback.
            filePathCallback = null
        }
    }

    private fun openExternalUrl(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    /**
     * Builds the chooser by hand with EXTRA_INTENT around a GET_CONTENT request for the page's
     * accepted type. The answer comes back through videoRequestCode.
     */
    private fun chooseFile(uploadMsg: ValueCallback<Array<Uri>>?, acceptType: String) {
        filePathCallback = uploadMsg

        val contentIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentIntent.type = acceptType
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        startActivityForResult(chooserIntent, videoRequestCode)
    }

    override fun onClick(view: View) {
        super.onClick(view)
    }
    /**
     * description:根据屏幕方向设置当前窗口和进度条的大小
     * @param view
     */
    fun adjustViewSize(view: View) {
        // Portrait sets the height to 3/4 of the window width, for example 1080 / 4 * 3 = 810.
        // Landscape sets the width of both the view and the bar to 2/3 of the screen width, for
        // example 2400 / 3 * 2 = 1600. Integer division runs before the +0.5f rounding. Other
        // orientations change nothing.
        when (getOrientation(this)) {
            Configuration.ORIENTATION_PORTRAIT -> {
                val screenW: Int = ScreenUtil.getWindowWidth(this)
                val windowHeight = (screenW / 4 * 3 + 0.5f).toInt()
                val params = view.layoutParams
                params.height = windowHeight
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                val screenWidth: Int = ScreenUtil.getScreenWidth(this)
                val playerWidth = (screenWidth / 3 * 2 + 0.5f).toInt()
                view.layoutParams.width = playerWidth
                progressBar.layoutParams.width = playerWidth
            }
        }
    }
    private fun openUrlOrIntent(url: String) {
        try {
            var intent: Intent
            if (url.startsWith("intent://")) {
                intent =
                    Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                // Adding BROWSABLE and clearing the component and selector leave the intent
                // implicit. Only apps that accept browsable links can then receive it.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                // The AND with the inverted mask clears the four URI-grant flags and keeps all
                // other flags from the parsed link.
                intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                // Records the package named in the parsed link.
                intentPackage = intent.`package`
            } else {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
            startActivity(intent)
        } catch (e: Exception) {
        }
    }
    fun getOrientation(context: Context): Int {
        return context.resources.configuration.orientation
    }







    override fun onDestroy() {
        super.onDestroy()

    }
    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Consumes the flag raised by handler messages.
        if (resumeReload) {
            resumeReload = false
        }

    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        when (typeData) {
            "adsRecord" -> {

            }
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, null)
    }

    override fun subscribeEvent(t: Any?) {

    }

    /**
     * Expects a non-null uri and a non-null query result, because the cursor is dereferenced with
     * !!.
     */
    fun isFileSizeWithinLimit(uri: Uri?): Boolean {
        val projection =
            arrayOf(MediaStore.Images.Media.SIZE)
        val cursor = uri?.let { contentResolver.query(it, projection, null, null, null) }
        val hasRow = cursor!!.moveToFirst()
        val sizeIndex = cursor.getColumnIndex(projection[0])
        // Without a row or a size column the size is unknown (0), and the pick is kept
        val fileSize = if (hasRow && sizeIndex >= 0) cursor.getLong(sizeIndex) else 0L
        cursor.close()

        // An unknown size of 0 always passes.
        return fileSize < fileSizeLimit
    }
}
