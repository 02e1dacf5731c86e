/*
 * Exposes SDK actions to a web page through dsbridge. Each @JavascriptInterface method can be
 * called from the page and takes the page's argument as Any. Each either returns a string, answers
 * later through a CompletionHandler, or starts an activity from the held activity. Reads come from
 * the SDK singletons for config and token logic; user info is serialized with Gson, while tokens
 * go out as signed web data.
 */
package app.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.webkit.JavascriptInterface
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.http.HttpConfig
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.common.util.SystemUtil
import com.zaldenia.sdk.model.web.ServiceWebActivity
import network.RequestBuilder
import org.json.JSONException
import util.ActivityStack
import util.EmailValidator
import wendu.dsbridge.CompletionHandler

/**
 * Sdk与webView的java映射类：JsBridge
 */
class JsBridge(
    val context: Context,
    val activity: Activity,
    val handler: Handler
) {
    @JavascriptInterface
    fun closeWindow(`object`: Any) {
        // Finishes the hosting activity through ActivityStack; the page's argument is ignored.
        ActivityStack.getInstance().finishActivity(activity)
    }

    @JavascriptInterface
    fun getLang(json: Any): String {
        // Returns SystemUtil's language string for the activity; the argument is ignored.
        return SystemUtil.getLocaleLanguage(activity)
    }

    @JavascriptInterface
    fun getUserInfo(`object`: Any): String {
        // The map keys become the JSON field names the page reads, for example
        // {"app_id":…,"uuid":…}; a HashMap gives no fixed key order.
        val data: MutableMap<String, Any> = HashMap()
        data["app_id"] = ConfigManager.CONFIG_MANAGER.sdkParam.getmAppID()
        data["game_id"] = ConfigManager.CONFIG_MANAGER.sdkParam.gameId
        data["login_code"] =
            SPGameSdk.GAME_SDK.tokenLogic.getLoginCode(context)
        data["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUuidString(context)
        // The username field holds EmailValidator.getUserType's value, not a value from the token
        // logic.
        data["username"] = EmailValidator.getUserType(context)
        data["account_type"] = SPGameSdk.GAME_SDK.tokenLogic.getAccountType(context)
        return HttpConfig.HttpConfig.getGson().toJson(data)
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun getUserToken(json: Any): String {
        val data: MutableMap<String, Any> = HashMap()
        // The tokens are read with the application context rather than the constructor's context.
        data["login_token"] =
            SPGameSdk.GAME_SDK.tokenLogic.getLoginToken(SPGameSdk.GAME_SDK.application.applicationContext)
        data["access_token"] =
            SPGameSdk.GAME_SDK.tokenLogic.getAccessToken(SPGameSdk.GAME_SDK.application.applicationContext)
        // Milliseconds since the epoch, sent alongside the tokens.
        data["time"] =
            System.currentTimeMillis()
        // The tokens are handed to the page as signed data
        return RequestBuilder.getSignWebData(json, data)
    }

    @JavascriptInterface
    fun bindEmail(`object`: Any, completionHandler: CompletionHandler<String>) {
        // Hands the CompletionHandler to EmailBindCallback, so any answer to the page comes from
        // there rather than from a return value.
        SPGameSdk.GAME_SDK.openEmailBind(activity, EmailBindCallback(completionHandler))
    }

    @JavascriptInterface
    fun openService(`object`: Any) {
        val bundle = Bundle()
        // The argument's toString is passed under the key url to the started activity.
        bundle.putString("url", `object`.toString())
        IntentTool.setBundleIntent(activity, ServiceWebActivity::class.java, bundle)
    }

    @JavascriptInterface
    fun openFBGroup(url: Any) {
        // Any string from the page is parsed and opened with ACTION_VIEW; if no activity handles
        // the URI, startActivity throws ActivityNotFoundException.
        val uri = Uri.parse(url.toString())
        val intent = Intent(Intent.ACTION_VIEW, uri)
        activity.startActivity(intent)
    }

    @JavascriptInterface
    fun openFBFans(url: Any) {
        // Behaves the same as openFBGroup.
        val uri = Uri.parse(url.toString())
        val intent = Intent(Intent.ACTION_VIEW, uri)
        activity.startActivity(intent)
    }
}
