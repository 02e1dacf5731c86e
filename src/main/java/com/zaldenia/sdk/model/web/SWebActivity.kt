/*
 * Hosts web content that can ask for an image or file through the system chooser and gets the
 * result back. The chrome client's file-chooser callbacks store the page's ValueCallback in one of
 * two fields and start a GET_CONTENT chooser under request code 1 or 2. onActivityResult then
 * matches the code, answers the stored callback and clears it. Single-Uri picks go through a
 * MediaStore lookup that swaps the content uri for a file uri when a path is found; array picks
 * get a one-element or empty array. Any message to handler sets pendingRefresh, which the next
 * onResume clears.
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
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import java.io.File
import java.io.IOException

class SWebActivity : CommonActivity<CommonPresenter>() {

    /**
     * Set by any message the handler receives and cleared by the next onResume, so several
     * messages between two resumes count as one.
     */
    var pendingRefresh = false

    override fun getLayoutViewId(): Any {
        return R.layout.web
    }

    override fun baseInit() {

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on that thread.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            pendingRefresh = true
        }
    }

    /**
     * The callback is stored before launching because the pick only comes back later, through
     * onActivityResult under arrayChooserRequestCode.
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
                // The decoded bitmap is not kept. An IOException here skips the path lookup and
                // answers no file.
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
