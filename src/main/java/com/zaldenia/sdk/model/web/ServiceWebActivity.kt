/*
 * Shows a DWebView that loads the "url" string from the intent's "bundle" extra, exposes a
 * JsBridge object to the page and lets the page pick an image or file through the system chooser.
 * baseInit wires the view, chrome client and bridge before loading, so the page has them on first
 * load. The file-chooser callbacks store the page's ValueCallback and start a GET_CONTENT chooser
 * under request code 1 or 2. onActivityResult matches the code, answers the stored callback and
 * clears it. The handler, shared with the bridge, sets pendingRefresh on any message, and the next
 * onResume clears it.
 */
package com.zaldenia.sdk.model.web

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.bridge.JsBridge
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import java.io.File
import java.io.IOException
import wendu.dsbridge.DWebView

class ServiceWebActivity : CommonActivity<CommonPresenter>() {

    /**
     * Assigned in baseInit; the non-null assertions that follow rely on the layout holding
     * common_web_service.
     */
    var webView: DWebView? = null

    var pendingRefresh = false

    override fun getLayoutViewId(): Any {
        return R.layout.web_service
    }

    override fun baseInit() {
        // The view is looked up in the layout from getLayoutViewId, so the id must exist in
        // web_service.
        webView = findViewById(R.id.common_web_service)

        var bundle = intent.getBundleExtra("bundle");

        // Attached before loadUrl so that file-chooser requests from the first page already reach
        // chromeClient.
        webView!!.setWebChromeClient(chromeClient)

        // The bridge receives this activity and the shared handler, and a null namespace. Any
        // message it sends to the handler sets pendingRefresh.
        webView!!.addJavascriptObject(JsBridge(this, this,handler), null)

        if (bundle != null) {
            // When a bundle is present it must hold "url"; a missing value throws
            // NullPointerException here.
            var urls = bundle.getString("url")!!

            var indexOf = urls.indexOf("#")
            // A "#" only counts when it comes after the first character. Example: "a#b" gives 1
            // and enters the block, while "#b" gives 0 and skips it.
            if (indexOf>0){
                hashMapOf<Any, Any>()

            }
        }

        // Nothing is loaded without a bundle or a "url" value, so the view stays blank.
        bundle?.getString("url")?.let { webView!!.loadUrl(it) }


    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            pendingRefresh = true
        }
    }

    /**
     * The callback is stored first because the pick returns later through onActivityResult under
     * arrayChooserRequestCode.
     */
    fun openImageChooser(uploadMsg: ValueCallback<Array<Uri>>?) {
        uploadMessageArray = uploadMsg

        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"

        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")

        startActivityForResult(chooserIntent, arrayChooserRequestCode)
    }

    override fun subscribeEvent(`object`: Any?) {}

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        // Only "adsRecord" is matched and its branch is empty, so every result gets just the
        // superclass handling.
        when (typeData) {
            "adsRecord" -> {
            }
        }
    }


    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, null)
    }


    override fun onResume() {
        super.onResume()
        if (pendingRefresh) {
            pendingRefresh = false


        }
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    var uploadMessage: ValueCallback<Uri>? = null
    var uploadMessageArray: ValueCallback<Array<Uri>>? = null
    /**
     * These codes decide which stored callback onActivityResult answers: 1 for uploadMessage and 2
     * for uploadMessageArray, so they must stay different.
     */
    val fileChooserRequestCode = 1
    val arrayChooserRequestCode = 2
    var chromeClient: WebChromeClient = object : WebChromeClient() {

        fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
            uploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode)
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
            uploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode)

        }

        override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
        ): Boolean {
            // fileChooserParams is not read, so the page's accept types have no effect and only
            // images are offered.
            openImageChooser(filePathCallback)
            // Returning true leaves the callback pending; onActivityResult always answers it, with
            // an empty array on cancel.
            return true
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
            uploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            // Unlike the other single-Uri variants, this one accepts any content type.
            i.type = "*/*"
            startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    fileChooserRequestCode
            )
        }


        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == fileChooserRequestCode) {
            if (uploadMessage == null)
                return
            // A cancelled chooser or a missing intent gives null, which the next check passes
            // straight to the page.
            var result: Uri? = if (intent == null || resultCode != Activity.RESULT_OK)
                null
            else
                intent.data

            if (result == null) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
                return
            }
            var cr: ContentResolver = contentResolver
            try {
                // The bitmap is not kept. An IOException here skips the path lookup and answers
                // no file.
                MediaStore.Images.Media.getBitmap(cr, intent!!.data)
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                // Resolve the picked content to a file path; without a path column, row or value
                // the picked content uri itself is answered
                var cursor: Cursor = managedQuery(intent!!.data, projection, null, null, null)
                var columnIndex = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA)
                val imgPath: String? = if (columnIndex >= 0 && cursor.moveToFirst()) cursor.getString(columnIndex) else null
                if (imgPath != null) result = Uri.fromFile(File(imgPath))
                uploadMessage!!.onReceiveValue(result)
            } catch (ex: IOException) {
                uploadMessage!!.onReceiveValue(null)

            }


        } else if (requestCode == arrayChooserRequestCode) {
            if (uploadMessageArray == null)
                return
            // Only intent.data is read, so at most one Uri is returned. Example: a pick gives
            // [uri], a cancel gives an empty array, never null.
            var results: Array<Uri>? = null
            val uri: Uri? = if (intent == null || resultCode != Activity.RESULT_OK)
                null
            else
                intent.data

            if (uri != null)
                results = arrayOf(uri)
            else
                results = arrayOf()

            uploadMessageArray!!.onReceiveValue(results)
            // Cleared so that a later code-2 result with no new request stops at the null check
            // above.
            uploadMessageArray = null
        }
    }

}
