/*
 * Builds and sends the SDK's server requests (role, login history, point rewards, device info, pay
 * state, logout, Google purchase registration and verification, bind codes), handing each call
 * plus a result tag to commonIViewReslut from the base class. Most requests add the login and
 * access tokens from the SPGameSdk singleton's token logic and a millisecond timestamp. Verified
 * purchases can be kept in a PendingOrderStore, which resendLostOrders replays and
 * removePendingOrder or clearPendingOrders prune. The class also keeps a device uid in preferences
 * and in a file, with several fallbacks. It forwards Unity pause, resume and focus events,
 * registers a push token with AppsFlyer for uninstall tracking, and decides from an InitBean
 * whether startup may go on.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.dialog.ForbidDialog;
import com.zaldenia.sdk.model.update.UpdateActivity;

import purchase.PendingOrderStore;
import billing.PurchaseInfo;
import network.RequestBuilder;
import device.SdkInitializer;
import util.AdIdUtil;
import util.CredentialMatcher;
import util.DeviceIdUtil;
import util.ErrorLogger;
import util.FileUtil;
import util.PrefsStore;
import util.ScreenUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SPGameSdkLogic extends CommonIViewPersenter {
    /**
     * Holds purchase orders kept for replay. verifyPurchase and verifyPurchaseInfo add to it only
     * when islocal is false; resendLostOrders reads it, and removePendingOrder and
     * clearPendingOrders delete from it.
     */
    public PendingOrderStore pendingStore;

    /**
     * Names the preference file shared by the uid and the is_emulator flag. Renaming it would
     * strand values already stored under the old name for both.
     */
    public String uidFileName = "uid_file";
    public String uidKey = "uid_key";
    public ApiService api;
    public SPGameSdkLogic(IView iView) {
        super(iView);
        // The api is created once, here. Each method that calls it first returns when it is null,
        // so a null api turns every network call into a silent no-op.
        api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), ApiService.class);
        pendingStore = new PendingOrderStore();

    }

    /**
     * Reports the role, with the session, to the server; the reply comes back as
     * "reportRoleInfoResult".
     */
    public void reportRoleInfo(Context context, Map<String, Object> roleParams){
        // The caller's map is changed in place: login_token, access_token and time are added and
        // overwrite any keys of the same name.
        if (api == null) return;
        roleParams.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(context));
        roleParams.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(context));
        roleParams.put("time", System.currentTimeMillis());
        commonIViewReslut(api.reportRoleInfo(RequestBuilder.build(roleParams)), "reportRoleInfoResult");
    }

    /**
     * Forwards a focus change to the Unity player only when one is set. Any exception from the
     * player is swallowed, so it never reaches the Activity callback that calls this.
     */
    public void windowFocusChanged(boolean hasFocus){
        try {
            Log.e("onResume", "onWindowChage");
            if (SPGameSdk.GAME_SDK.getmUnityPlayer() != null) {
                Log.e("onResume", "onWindowChage");
                SPGameSdk.GAME_SDK.getmUnityPlayer().windowFocusChanged(true);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The application is checked first because both token lookups below read through its context.
     * The reply arrives under the tag "loginHistory".
     */
    public void loginHistory() {
        SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
        if (gameSdk.getApplication() == null) {
            return;
        }
        if (api == null) return;
        Map<String, Object> historyParam = new HashMap<>();
        historyParam.put("login_token", gameSdk.getTokenLogic().getLoginToken(gameSdk.getApplication().getApplicationContext()));
        historyParam.put("access_token", gameSdk.getTokenLogic().getAccessToken(gameSdk.getApplication().getApplicationContext()));
        historyParam.put("time", System.currentTimeMillis());
        commonIViewReslut(api.loginHistory(RequestBuilder.build(historyParam)), "loginHistory");
    }

    /**
     * Returns unless role info is set. It then adds the package name, tokens and time to the
     * caller's map in place. It uses the tag "googlePointReward", the same as reportPointReward,
     * so both results arrive under one tag.
     */
    public void reportPointRewardParams(Map<String , Object> data){
        SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
        if (gameSdk.getRoleInfo() == null) {
            return;
        }
        if (api == null) return;


        data.put("package_name", gameSdk.getApplication().getApplicationContext().getPackageName());
        data.put("login_token", gameSdk.getTokenLogic().getLoginToken(gameSdk.getApplication().getApplicationContext()));
        data.put("access_token", gameSdk.getTokenLogic().getAccessToken(gameSdk.getApplication().getApplicationContext()));
        data.put("time", System.currentTimeMillis());
        commonIViewReslut(api.pointReward(RequestBuilder.build(data)), "googlePointReward");
    }

    /**
     * Needs role info, because the role and server fields are read from it. Only the first product
     * id is sent, so a purchase holding several products reports only the first, and a purchase
     * with an empty product list would throw here.
     */
    public void reportPointReward(Purchase purchase){
        SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
        if (gameSdk.getRoleInfo() == null) {
            return;
        }
        if (api == null) return;
        Map<String, Object> pointParam = new HashMap<>();
        pointParam.put("package_name", gameSdk.getApplication().getApplicationContext().getPackageName());
        pointParam.put("product_id", purchase.getProducts().get(0));
        pointParam.put("token", purchase.getPurchaseToken());
        pointParam.put("role_id", gameSdk.getRoleInfo().getRole_id());
        pointParam.put("role_name", gameSdk.getRoleInfo().getRole_name());
        pointParam.put("server_id", gameSdk.getRoleInfo().getServer_id());
        pointParam.put("server_name", gameSdk.getRoleInfo().getServer_name());
        pointParam.put("login_token", gameSdk.getTokenLogic().getLoginToken(gameSdk.getApplication().getApplicationContext()));
        pointParam.put("access_token", gameSdk.getTokenLogic().getAccessToken(gameSdk.getApplication().getApplicationContext()));
        pointParam.put("time", System.currentTimeMillis());
        commonIViewReslut(api.pointReward(RequestBuilder.build(pointParam)), "googlePointReward");
    }

    /**
     * The caller picks the result tag in resType, so one device report can feed different result
     * handlers. The request goes through buildDevice and carries no login or access token.
     */
    public void reportDeviceInfo(Context context, String resType){

        if (api == null) return;

        Map<String, Object> systeminfo = new HashMap<>();
        systeminfo.put("system_name", android.os.Build.VERSION.RELEASE);
        systeminfo.put("model", android.os.Build.MODEL);
        systeminfo.put("device", 2);
        systeminfo.put("screen", ScreenUtil.getScreenSize(context));
        systeminfo.put("sdk_version", ConfigManager.CONFIG_MANAGER.getSdkParam().getVersionName());
        systeminfo.put("imsi", "=====");
        systeminfo.put("idfa", "=====");
        systeminfo.put("idfv", "=====");
        systeminfo.put("other", "不填");
        // isRoot true gives 1, otherwise 2.
        systeminfo.put("jailbreak_root", ConfigManager.CONFIG_MANAGER.isRoot() ? 1 : 2);

        // Joins version name and code with an underscore; for example, name "1.2.0" and code 15
        // give "1.2.0_15".
        systeminfo.put("package_version", ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionName() + "_" + ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionCode());
        systeminfo.put("package_name", context.getPackageName());
        systeminfo.put("gaid", AdIdUtil.getGaid(context));
        systeminfo.put("mac", SystemUtil.getAdresseMAC());
        // getUid may walk its whole fallback chain, so the uid sent here can be the stored uid, a
        // device id, the android id, a MAC address or "".
        systeminfo.put("uid", getUid(context));
        commonIViewReslut(api.reportDevice(RequestBuilder.buildDevice(systeminfo)), resType);
    }

    public void onStart(Context context){}

    /**
     * Reads the application from the singleton without a null check, so it must only be called
     * once the SDK holds an application. The reply uses the tag "payState".
     */
    public void requestPayState(){
        if (api == null) return;

        Map<String, Object> params = new HashMap<>();

        params.put("package_version", ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionName() + "_" + ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionCode());
        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("time", System.currentTimeMillis());
        commonIViewReslut(api.payState(RequestBuilder.build(params)), "payState");
    }

    /**
     * The context argument is not read; both tokens come from the application context. The reply
     * uses the tag "logOutResult".
     */
    public void logout(Context context){
        if (api == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("time", System.currentTimeMillis());
        commonIViewReslut(api.logout(RequestBuilder.build(params)), "logOutResult");
    }

    /**
     * 将推送token提交给AppsFlyer用于卸载统计
     */
    public void updateUninstallToken() {

        // Tries three token sources in order: the cached Firebase token, then the token kept in
        // the xg push preferences, then a fresh Firebase request. Each of the first two returns
        // once it has submitted a token, so the asynchronous fetch runs only when neither holds
        // one.
        if (SPGameSdk.GAME_SDK.getTokenLogic() == null) {
            return;
        }

        if(!TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))){
            AppsFlyerLib.getInstance().updateServerUninstallToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(),SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            return;
        }else{
            //xg获取token
            SharedPreferences sharedPreferences = SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getSharedPreferences("xg.otherpush.xml", Activity.MODE_PRIVATE);
            // The key is "XG_V2_FCM_APP_TOKEN," followed by the package name; for package
            // com.example.game it is "XG_V2_FCM_APP_TOKEN,com.example.game". A missing entry reads
            // as "", which isEmpty treats as absent.
            String tok = sharedPreferences.getString("XG_V2_FCM_APP_TOKEN,"+ SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName(), "");
            if(!TextUtils.isEmpty(tok)){

                AppsFlyerLib.getInstance().updateServerUninstallToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(),tok);
                return;
            }
        }

        // The listener runs later on task completion, so the application is checked again inside
        // it. A failed task or an empty token leaves nothing submitted or cached.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {

                if (task == null) return;
                if (!task.isSuccessful()) return;
                String localToken = task.getResult();
                if (!TextUtils.isEmpty(localToken)) {
                    if ( SPGameSdk.GAME_SDK.getApplication() == null)return;
                    AppsFlyerLib.getInstance().updateServerUninstallToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(),localToken);
                    // Caching the token means the next call takes the first branch and skips the
                    // network fetch.
                    SPGameSdk.GAME_SDK.getTokenLogic().saveFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(),localToken);
                }
            }
        });
    }


    /**
     * Resumes the Unity player when one is set. Exceptions are logged with their message rather
     * than thrown.
     */
    public void resumeUnity(Context context){
        ErrorLogger.log("unity --- onResume");
        try {
            if (SPGameSdk.GAME_SDK.getmUnityPlayer() != null) {
                ErrorLogger.log("unity --- onResumesss");
                SPGameSdk.GAME_SDK.getmUnityPlayer().resume();
            }
        } catch (Exception ex) {
            Log.e("onResume", "Exception" + ex.getMessage());
        }
    }

    /**
     * Mirrors resumeUnity for pause, but any exception is dropped without logging.
     */
    public void pauseUnity(Context context){
        try {
            ErrorLogger.log("unity --- onpuase");
            if (SPGameSdk.GAME_SDK.getmUnityPlayer() != null) {
                ErrorLogger.log("unity --- onpuasessss");
                SPGameSdk.GAME_SDK.getmUnityPlayer().pause();
            }
        } catch (Exception axx) {
        }
    }

    /**
     * Goes on only when the context is present, a login token exists, a Firebase token exists and
     * that token differs from the one recorded as uploaded for the current uuid.
     */
    public void updateFirebaseToken(Context context){
        if (context == null) return;
        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(context)))
            return;
        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))) {
            return;
        }
        // The uploaded token is looked up per uuid, so after switching accounts the same Firebase
        // token counts as not yet uploaded for the new uuid. TextUtils.equals also treats two
        // nulls as equal, which returns here.
        if (TextUtils.equals(SPGameSdk.GAME_SDK.getTokenLogic().getUploadedFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context)), SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext())))
            return;
        Map newparam = new HashMap();
        newparam.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context));
        newparam.put("firebase_token", SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        newparam.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        newparam.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        newparam.put("time", System.currentTimeMillis());
    }

    /**
     * Returns when there is no role info, no api or an empty purchase token. It sends the same
     * role and purchase fields as reportPointReward, but to googleRegister, under the tag
     * "googleRegister".
     */
    public void reportGoogleRegister(Purchase ipurchase) {
        if (SPGameSdk.GAME_SDK.getRoleInfo() == null) return;
        if (api == null) return;
        if (TextUtils.isEmpty(ipurchase.getPurchaseToken()))
            return;
        Map<String, Object> googlePayParam = new HashMap<>();

        googlePayParam.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
        googlePayParam.put("product_id", ipurchase.getProducts().get(0));
        googlePayParam.put("token", ipurchase.getPurchaseToken());
        googlePayParam.put("role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        googlePayParam.put("role_name", SPGameSdk.GAME_SDK.getRoleInfo().getRole_name());
        googlePayParam.put("server_id", SPGameSdk.GAME_SDK.getRoleInfo().getServer_id());
        googlePayParam.put("server_name", SPGameSdk.GAME_SDK.getRoleInfo().getServer_name());
        googlePayParam.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        googlePayParam.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        googlePayParam.put("time", System.currentTimeMillis());
        commonIViewReslut(api.googleRegister(RequestBuilder.build(googlePayParam)), "googleRegister");
    }

    public void verifyPurchase(Purchase iPurchase, boolean islocal) {
        if (api == null) return;
        Map<String, Object> googlePayParam = new HashMap<>();
        googlePayParam.put("flow_order_id", iPurchase.getOrderId());
        googlePayParam.put("sdk_order_id", iPurchase.getAccountIdentifiers().getObfuscatedProfileId());
        googlePayParam.put("token", iPurchase.getPurchaseToken());
        googlePayParam.put("product_id", iPurchase.getProducts().get(0));
        if (!islocal) {
            // At this call the map holds only the four order fields; the receipt JSON and
            // signature are passed beside it. Tokens, time and package name are put in after this
            // line.
            pendingStore.addPurchase(googlePayParam, iPurchase.getOriginalJson(), iPurchase.getSignature());
        }

        googlePayParam.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk
                .GAME_SDK.getApplication().getApplicationContext()));
        googlePayParam.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk
                .GAME_SDK.getApplication().getApplicationContext()));
        googlePayParam.put("time", System.currentTimeMillis());
        googlePayParam.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
        Map<String, Object> receiptParam = new HashMap<>();
        receiptParam.put("mOriginalJson", iPurchase.getOriginalJson());
        receiptParam.put("mSignature", iPurchase.getSignature());
        // The result tag is the Google order id, so each verification result can be matched to its
        // order. removePendingOrder takes the same flow order id.
        commonIViewReslut(api.verifyOrder(RequestBuilder.buildWithExtra(googlePayParam, receiptParam)), iPurchase.getOrderId());
    }

    /**
     * Does the same as verifyPurchase but from a PurchaseInfo. It stores through addOrder, using a
     * separate map that carries the receipt JSON and signature inline with the order fields. The
     * result tag is the flow order id.
     */
    public void verifyPurchaseInfo(PurchaseInfo payInfo, boolean islocal) {
        if (api == null) return;
        Map<String, Object> googlePayParam = new HashMap<>();
        googlePayParam.put("flow_order_id", payInfo.getFlowOrderId());
        googlePayParam.put("sdk_order_id", payInfo.getSdkOrderId());
        googlePayParam.put("token", payInfo.getToken());
        googlePayParam.put("product_id", payInfo.getProductId());
        if (!islocal) {

            Map<String, Object> tempparam = new HashMap<>();
            tempparam.put("flow_order_id", payInfo.getFlowOrderId());
            tempparam.put("sdk_order_id", payInfo.getSdkOrderId());
            tempparam.put("token", payInfo.getToken());
            tempparam.put("product_id", payInfo.getProductId());
            tempparam.put("mOriginalJson", payInfo.getOriginalJson());
            tempparam.put("mSignature", payInfo.getSignature());
            pendingStore.addOrder(tempparam);
        }

        googlePayParam.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk
                .GAME_SDK.getApplication().getApplicationContext()));
        googlePayParam.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk
                .GAME_SDK.getApplication().getApplicationContext()));
        googlePayParam.put("time", System.currentTimeMillis());
        googlePayParam.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
        Map<String, Object> receiptParam = new HashMap<>();
        receiptParam.put("mOriginalJson", payInfo.getOriginalJson());
        receiptParam.put("mSignature", payInfo.getSignature());
        commonIViewReslut(api.verifyOrder(RequestBuilder.buildWithExtra(googlePayParam, receiptParam)), payInfo.getFlowOrderId());
    }

    /**
     * 重新上报本地缓存的订单
     */
    public void resendLostOrders() {
        // Replays each stored order as a fresh verifyOrder call with current tokens and time,
        // tagged with its flow order id. Entries carrying a uid are skipped when that uid is not
        // the current uuid, and deleted when their orderTime is positive and
        // CredentialMatcher.isExpired says so. Entries without a uid are sent with no owner or
        // expiry check. Every entry must carry flow_order_id, sdk_order_id, token and product_id;
        // getAsString on a missing one would throw and stop the loop.
        JsonArray array = pendingStore.getOrders();
        if (array == null) {
            return;
        }
        if (api == null) {
            return;
        }
        for (JsonElement element : array) {
            JsonObject obj = element.getAsJsonObject();
            Map<String, Object> googlePayParam = null;
            if (obj.has("uid")) {
                String uid = obj.get("uid").getAsString();
                if (!TextUtils.equals(uid, SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk
                        .GAME_SDK.getApplication().getApplicationContext()))) {
                    continue;
                }
                final String orderId = obj.get("flow_order_id").getAsString();
                if (obj.has("orderTime")) {
                    long orderTime = obj.get("orderTime").getAsLong();
                    // An orderTime of zero or below skips the expiry check, so such an order is
                    // resent however old it is.
                    if (orderTime > 0 && CredentialMatcher.isExpired(orderTime)) {
                        pendingStore.removeOrder(orderId);
                        continue;
                    }
                }
            }
            googlePayParam = new HashMap<>();

            googlePayParam.put("flow_order_id", obj.get("flow_order_id").getAsString());
            googlePayParam.put("sdk_order_id", obj.get("sdk_order_id").getAsString());
            googlePayParam.put("token", obj.get("token").getAsString());
            googlePayParam.put("product_id", obj.get("product_id").getAsString());

            googlePayParam.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk
                    .GAME_SDK.getApplication().getApplicationContext()));
            googlePayParam.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk
                    .GAME_SDK.getApplication().getApplicationContext()));
            googlePayParam.put("time", System.currentTimeMillis());
            googlePayParam.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
            Map<String, Object> receiptParam = new HashMap<>();

            if (obj.has("mOriginalJson")) {
                receiptParam.put("mOriginalJson", obj.get("mOriginalJson").getAsString());
                receiptParam.put("mSignature", obj.get("mSignature").getAsString());
                // isLost carries the sdk order id and is set only when the entry holds a stored
                // receipt. Otherwise the receipt map goes out empty.
                receiptParam.put("isLost", obj.get("sdk_order_id").getAsString());
            }
            commonIViewReslut(api.verifyOrder(RequestBuilder.buildWithExtra(googlePayParam, receiptParam)), obj.get("flow_order_id").getAsString());
        }
    }

    /**
     * Deletes every stored order. The null check covers the public pendingStore field being
     * reassigned.
     */
    public void clearPendingOrders() {
        if (pendingStore == null) {
            return;
        }
        pendingStore.clearOrders();
    }

    /**
     * @param flowOrderId 订单号
     */
    public void removePendingOrder(String flowOrderId) {
        if (pendingStore == null) {
            return;
        }
        // Takes the flow order id that verifyPurchase and verifyPurchaseInfo use as their result
        // tag.
        pendingStore.removeOrder(flowOrderId);
    }

    /**
     * Changes the caller's map in place before sending it to googleRegister under the same
     * "googleRegister" tag as reportGoogleRegister.
     */
    public void reportGoogleRegisterParams(Map<String, Object> newparam) {
        if (api == null) return;
        newparam.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
        newparam.put("login_token", "loginToken");
        newparam.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        newparam.put("time", System.currentTimeMillis());
        commonIViewReslut(api.googleRegister(RequestBuilder.build(newparam)), "googleRegister");
    }

    /**
     * 上报绑定码
     *
     * @param activity 上下文
     * @param bindCode 绑定码
     */
    public void bindCode(Context activity, String bindCode) {
        // The uuid is read through the given context, while the tokens come from the application
        // context. The reply uses the tag "bindCode".
        if (api == null) return;
        Map<String, Object> newparam = new HashMap<>();
        newparam.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(activity));
        newparam.put("code", bindCode);
        newparam.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk
                .GAME_SDK.getApplication().getApplicationContext()));
        newparam.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk
                .GAME_SDK.getApplication().getApplicationContext()));
        newparam.put("time", System.currentTimeMillis());
        commonIViewReslut(api.bindCode(RequestBuilder.build(newparam)), "bindCode");
    }

    /**
     * Writes the uid both to preferences and to a file under zaldenia/data/<package>, so getUid
     * can recover it from either one. The android id is saved last, and any failure in that step
     * is ignored.
     */
    public void saveUid(Context context, String uuid) {

        // The preference write is skipped when PrefsStore has no instance, but the file write
        // always runs. A null uuid would throw at getBytes after the preference step.
        if(PrefsStore.getInstance() != null) {
            PrefsStore.getInstance().save(uidFileName,uidKey, uuid,context);
        }

        // getBytes uses the platform default charset, and getUid decodes with new String(data) in
        // the same default, so the two round-trip.
        FileUtil.saveFile(context, uuid.getBytes(), "zaldenia/data/"+ context.getPackageName(),"uid");

        try {
            if(SdkInitializer.getAndroidId() == null) return;
            SdkInitializer.save(context,SdkInitializer.getAndroidId().toString());
        } catch (Exception ax) {
        }
    }

    // 依次从本地存储、文件、设备标识和MAC地址中获取uid
    public String getUid(Context context) {

        // Looks in order at preferences, the uid file, DeviceIdUtil, the android id and the MAC
        // address, and returns "" when all of them are empty. The first non-empty source wins, so
        // a stored uid always beats a device-derived one.
        String deviceId = PrefsStore.getInstance().get(uidFileName,uidKey, context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        if (FileUtil.getDefaultSaveFilePath() != null) {
            // The path is FileUtil.getDefaultSaveFilePath plus the same
            // zaldenia/data/<package>/uid suffix that saveUid writes under.
            byte[] data = FileUtil.readFile(context, FileUtil.getDefaultSaveFilePath() + File.separator + "zaldenia/data/" + context.getPackageName() + "/uid");
            if (data != null){
                // Any non-null read is returned as it is, so an empty file yields "" here instead
                // of falling through to the later sources.
                return new String(data);
            }
        }

        if (!TextUtils.isEmpty(DeviceIdUtil.getDeviceId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))) {
            return DeviceIdUtil.getDeviceId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        }

        try {
            if (SdkInitializer.getAndroidId() != null && !TextUtils.isEmpty(SdkInitializer.getAndroidId().toString())) {
                return SdkInitializer.getAndroidId().toString();
            }
        } catch (Exception ax) {
        }

        // A MAC address is used only when it is non-empty and not the fixed value
        // 02:00:00:00:00:00.
        if (!TextUtils.isEmpty(SystemUtil.getAdresseMAC()) && !TextUtils.equals(SystemUtil.getAdresseMAC(), "02:00:00:00:00:00")) {
            return SystemUtil.getAdresseMAC();
        }
        return "";
    }

    /**
     * Returns true to let startup go on, and false after opening a blocking screen; a null bean
     * passes. Status 1 with force_update not 1 and no notice URL passes at once. Status 2 is
     * checked before force_update, so status 2 with force_update 1 opens only ForbidDialog.
     * Force_update 1 with any other status opens UpdateActivity with the download link. Anything
     * else, such as status 1 with a notice URL, falls through to true.
     */
    public boolean checkInit(Context context, InitBean initBean) {
        if (initBean == null) {
            return true;
        }
        ErrorLogger.log("notice" + initBean.getNotice_content());
        if (initBean.getStatus() == 1 && initBean.getForce_update() != 1 && TextUtils.isEmpty(initBean.getNotice_url())) {
            return true;
        }
        if (initBean.getStatus() == 2) {
            IntentTool.setIntent(context, ForbidDialog.class);
            return false;
        }
        if (initBean.getForce_update() == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("force_update", initBean.getForce_update());
            bundle.putString("download_link", initBean.getDownload_link());
            IntentTool.setBundleIntent(context, UpdateActivity.class, bundle);
            return false;
        }
        return true;
    }

    /**
     * Detection runs once and is cached in preferences as "1" or "0". Later calls read the cached
     * value, and anything but "1" counts as not an emulator. When saving is skipped, detection
     * runs again on the next call.
     */
    public boolean isEmulator(Context context) {
        String saved = PrefsStore.getInstance().get(uidFileName, "is_emulator", context);
        if (TextUtils.isEmpty(saved)) {
            boolean emulator = SystemUtil.isEmulator(context);
            saveEmulator(context, emulator);
            return emulator;
        }
        return "1".equals(saved);
    }

    public void saveEmulator(Context context, boolean isEmulator) {
        if (PrefsStore.getInstance() != null) {
            PrefsStore.getInstance().save(uidFileName, "is_emulator", isEmulator ? "1" : "0", context);
        }
    }
}
