/*
 * Sends game analytics events to AppsFlyer and Firebase Analytics through a one-constant enum that
 * serves as a shared instance. Most public methods build a parameter map and pass it to one of the
 * two commitEventData overloads. These add role and account fields, set the AppsFlyer customer
 * user id, log the event to AppsFlyer, then hand the same map to commitFirebaseAnalytics, which
 * renames known events and sends a Bundle. Milestone methods check and set a PreferenceTool flag
 * so each fires once, and the loading ones go only to AppsFlyer through commitLoadingEvent. When
 * isLog() is true, events are also passed to a lazily created GameEventLogger.
 */
package com.zaldenia.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import util.ErrorLogger;
import util.PreferenceTool;

public enum SPGameEvent implements IView{

    /**
     * The only constant, so every caller shares the same lazily built logger field below.
     */
    SPEVENT;

    /**
     * Built on first use by getGameEventLogger with this enum passed in. It stays null until
     * isLog() is true at some reporting call.
     */
    private GameEventLogger gameEventLogger;

    //角色登录成功
    public void startPlayGame(Context context){
        // The flag key is the event name itself. It is set right after the commit call returns,
        // not in AppsFlyer's success callback, so later calls skip the event whatever the send
        // outcome was.
        if (!PreferenceTool.getFlag(context, "af_start_play_game")) {
            // Sent with an empty content id. commitEventData still adds the role id, user name and
            // uuid.
            commitEventData("af_start_play_game", "af_content_id", "");
            PreferenceTool.setFlag(context, "af_start_play_game", true);
        }
    }

    //第一次打开游戏注册流程
    public void gameOpenRegisterPage(Context context) {
        // Uses the same once-only pattern as startPlayGame, but goes through commitLoadingEvent,
        // so the event reaches AppsFlyer only, with no parameters.
        if (!PreferenceTool.getFlag(context, LoadingEvent.EVENT_OPEN_REGISTER)) {
            commitLoadingEvent(LoadingEvent.EVENT_OPEN_REGISTER);
            PreferenceTool.setFlag(context, LoadingEvent.EVENT_OPEN_REGISTER, true);
        }
    }

    //loading界面进度事件
    public void gameLoadingEvent(Context context, @LoadingEvent.LOADING_EVENT_TYPE String loadingType) {
        // loadingType is both the stored flag key and the AppsFlyer event name. The annotation has
        // no members, so any string compiles, and passing LoadingEvent constants keeps the keys
        // consistent.
        if (!PreferenceTool.getFlag(context, loadingType)) {
            commitLoadingEvent(loadingType);
            PreferenceTool.setFlag(context, loadingType, true);
        }
    }

    //游玩进度事件
    public void gamePlayingEvent(Context context, String loadingValue, @GamePlayingEvent.PLAYING_EVENT_TYPE String playingType) {
        // The flag is keyed on playingType alone, so only the level value from the first call is
        // ever sent. For example, a later call with EVENT_PLAYING_2_LEVEL and another value sends
        // nothing.
        if (!PreferenceTool.getFlag(context, playingType)) {
            commitEventData(playingType, "af_level", loadingValue);
            PreferenceTool.setFlag(context, playingType, true);
        }
    }

    //SDK安装
    public void sdkInstall(Context context) {
        if (!PreferenceTool.getFlag(context, LoadingEvent.EVENT_SDK_INSTALL)) {
            commitLoadingEvent(LoadingEvent.EVENT_SDK_INSTALL);
            PreferenceTool.setFlag(context, LoadingEvent.EVENT_SDK_INSTALL, true);
        }
    }

    /*-----------------事件上报相关--------------*/

    /**
     * 用户注册
     * @param registrationMethod
     */
    public void afCompleteRegistration(String registrationMethod) {
        // Any exception from the logging or the commit is swallowed, so registration tracking
        // never throws to the caller. None of the other public methods here catch.
        try {
            if (isLog()) {
                Log.e("trackEvent", "Event=" + "用于记录用户注册方法");
            }
            commitEventData("af_complete_registration", "af_registration_method", registrationMethod);
        }catch (Exception e){}
    }

    /**
     * 创角
     * @param contentId
     */
    public void afCreaterole(String contentId) {
        if (isLog()) {
            Log.e("trackEvent", "Event=" + "创角");
        }
        commitEventData("af_createrole", "af_content_id",contentId);
    }

    /**
     * 首充
     * @param firstPayAmount
     */
    public void afFirstpay(String firstPayAmount) {
        if (isLog()) {
            Log.e("trackEvent", "Event=" + "首充");
        }
        // The map overload adds af_role_id and af_uuid but not af_userName. The amount goes out
        // under the af_level key as given.
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_level", firstPayAmount);
        commitEventData("af_first", eventValues);
    }

    /**
     * 次留（用户二次登录游戏）
     * @param strId
     */
    public void afDailycheck(String strId) {
        if (isLog()) {
            Log.e("trackEvent", "Event=" + "次留（领取登录奖励）");
        }
        commitEventData("af_dailycheck", "af_content_id",strId);
    }

    /**
     * 收入
     * @param context
     * @param purchaseValue
     * @param orderId
     * @param contenttype
     * @param contentId
     */
    public void afPurchase(Context context, String purchaseValue, String orderId, String contenttype, String contentId, String currency){
        // getApplication() must already return a non-null application, because only its context is
        // null-checked here.
        if(SPGameSdk.GAME_SDK.getApplication().getApplicationContext() == null){
            return ;
        }
        if(isLog()){
            Log.e("trackEvent", "Event=追踪收入");
        }

        // Purchases need role data. Unlike commitEventData, which substitutes an empty RoleInfo, a
        // purchase is dropped here with only an error log.
        if(SPGameSdk.GAME_SDK.getRoleInfo() == null){
            ErrorLogger.logError("commitEventData=请先初始化角色数据");
            return ;
        }

        // Required fields are checked in this order: price, order id, currency, content id,
        // content type. The first empty one shows a Toast and returns, so at most one message
        // appears per call.
        if(TextUtils.isEmpty(purchaseValue)){
            Toast.makeText(context, "追踪收入=价格不能为空,检查价格传值", Toast.LENGTH_SHORT).show();
            return ;
        }

        if(TextUtils.isEmpty(orderId)){
            Toast.makeText(context, "追踪收入=订单id不能为空，检查订单id传真", Toast.LENGTH_SHORT).show();
            return ;
        }

        if(TextUtils.isEmpty(currency)){
            Toast.makeText(context, "追踪收入=货币类型不能为空，检查货币类型传值", Toast.LENGTH_SHORT).show();
            return ;
        }

        if(TextUtils.isEmpty(contentId)){
            Toast.makeText(context, "追踪收入=商品id不能为空，检查商品id传值", Toast.LENGTH_SHORT).show();
            return ;
        }

        if(TextUtils.isEmpty(contenttype)){
            Toast.makeText(context, "追踪收入=商品内容不能为空，检查商品内容传值", Toast.LENGTH_SHORT).show();
            return ;
        }

        // Revenue stays the caller's string. Parsing to a number happens only in the Firebase
        // copy, under the "value" key.
        Map<String, Object> eventValue = new HashMap();
        eventValue.put(AFInAppEventParameterName.REVENUE, purchaseValue);
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, contenttype);
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, contentId);
        eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
        eventValue.put(AFInAppEventParameterName.ORDER_ID, orderId);
        eventValue.put("af_role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        eventValue.put("af_userName", SPGameSdk.GAME_SDK.getTokenLogic().getUserName(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        eventValue.put("af_uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        //设置SDK的唯一值
        AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        // The customer user id set just above is userId + "_" + uuid, so userId "1001" and uuid
        // "abc" give "1001_abc". The callback only logs the outcome and does not retry.
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                ErrorLogger.log("af event : af_purchase  success");
            }

            @Override
            public void onError(int i, String s) {
                ErrorLogger.log("af event : af_purchase  fail : "+s+"   code : "+ i);
            }
        });

        // Passing the literal "af_purchase" selects the purchase branch in
        // commitFirebaseAnalytics. That branch adds "value" and "currency" entries to this same
        // map, so reportEvent below receives them as well.
        commitFirebaseAnalytics("af_purchase", eventValue);

        if (isLog()){
            // Every role field is read again from getRoleInfo(), which the check above required to
            // be non-null.
            getGameEventLogger().reportEvent("af_purchase", eventValue
                    , SPGameSdk.GAME_SDK.getRoleInfo().getServer_id()
                    , SPGameSdk.GAME_SDK.getRoleInfo().getServer_name()
                    , SPGameSdk.GAME_SDK.getRoleInfo().getRole_name()
                    , SPGameSdk.GAME_SDK.getRoleInfo().getRole_level()
                    , SPGameSdk.GAME_SDK.getRoleInfo().getRole_id()
            );
        }
    }

    /**
     * 游戏统计事件
     * @param eventType
     * @param eventValues
     */
    public void gameCustomEvent(String eventType, Map<String, Object> eventValues){
        // Works like the map overload of commitEventData but is public and tolerates a null map. A
        // missing role becomes an empty RoleInfo, and the caller's map gains af_role_id, af_uuid
        // and any Firebase purchase keys.
        RoleInfo roleInfo = SPGameSdk.GAME_SDK.getRoleInfo();
        if(roleInfo == null){
            roleInfo = new RoleInfo();
        }
        if(eventValues == null){
            eventValues = new HashMap<>();
        }
        eventValues.put("af_role_id", roleInfo.getRole_id());
        eventValues.put("af_uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        //设置SDK的唯一值
        AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        // Logs with the application context, not any caller context. eventType goes to Firebase
        // unchanged unless it matches one of the names renamed in commitFirebaseAnalytics.
        AppsFlyerLib.getInstance().logEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), eventType, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                ErrorLogger.log("af event : " + eventType + "  success");
            }

            @Override
            public void onError(int i, String s) {
                ErrorLogger.log("af event : " + eventType + "  fail : "+s+"   code : "+ i);
            }
        });

        commitFirebaseAnalytics(eventType, eventValues);

        if (isLog()){
            getGameEventLogger().reportEvent(eventType, eventValues, roleInfo.getServer_id(), roleInfo.getServer_name(), roleInfo.getRole_name(), roleInfo.getRole_level(), roleInfo.getRole_id());
        }
    }

    /**
     * Each name here serves both as an AppsFlyer event name and as the PreferenceTool flag key
     * that keeps the event from repeating.
     */
    public static class LoadingEvent {

        public static final String EVENT_SDK_INSTALL = "sdk_install";

        public static final String EVENT_OPEN_REGISTER = "af_open_register_page";

        public static final String EVENT_LOADING_10 = "af_loading_10";

        public static final String EVENT_LOADING_25 = "af_loading_25";

        public static final String EVENT_LOADING_50 = "af_loading_50";

        public static final String EVENT_LOADING_75 = "af_loading_75";

        public static final String EVENT_LOADING_99 = "af_loading_99";

        public static final String EVENT_LOADING_100 = "af_loading_100";

        public static final String EVENT_LOADING_START = "af_loading_start";

        /**
         * Has SOURCE retention and no members, so it only marks parameters for readers and tools
         * and is absent at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface LOADING_EVENT_TYPE {

        }

    }

    /**
     * Names for gamePlayingEvent. As with LoadingEvent, each one is also its own once-only flag
     * key.
     */
    public static class GamePlayingEvent {

        public static final String EVENT_PLAYING_10_MIN = "af_play_10_min";
        public static final String EVENT_PLAYING_30_MIN = "af_play_30_min";
        public static final String EVENT_PLAYING_2_LEVEL = "af_arrived_2_level";

        @Retention(RetentionPolicy.SOURCE)
        public @interface PLAYING_EVENT_TYPE {

        }

    }

    /**
     * 用于记录用户登录事件
     *
     * @param loginType
     */
    public void afLogin(String loginType) {
        if (isLog()) {
            Log.e("trackEvent", "Event=" + "用于记录用户登录事件");
        }
        // "af_login" is renamed to Firebase's LOGIN event, while AppsFlyer keeps the af_ name.
        commitEventData("af_login", "af_content", loginType);
    }

    /**
     * 用于记录成就解锁事件
     *
     * @param description
     */
    public void afAchievementUnlocked(String description) {
        if (isLog()) {
            Log.e("trackEvent", "Event=" + "用于记录成就解锁事件");
        }
        // Sent to Firebase as UNLOCK_ACHIEVEMENT, with the description under "af_description".
        commitEventData("af_achievement_unlocked", "af_description", description);
    }

    /**
     * 用户达到的等级埋点
     *
     * @param level
     */
    public void afLevelAchieved(String level) {
        if (isLog()) {
            Log.e("trackEvent", "Event=" + "用户达到的等级埋点");
        }
        // Becomes LEVEL_UP in Firebase. The level stays text there, because only the "value" key
        // is parsed as a number.
        commitEventData("af_level_achieved", "af_level", level);
    }

    /**
     * 用于记录教程完成
     *
     * @param contentId
     */
    public void afTurorialCompletion(String contentId) {
        if (isLog()) {
            Log.e("trackEvent", "Event=" + "用于记录教程完成");
        }
        // Becomes TUTORIAL_COMPLETE in Firebase.
        commitEventData("af_tutorial_completion", "af_content_id", contentId);
    }

    //购买月卡
    public void afSubscribe(String level) {
        if (isLog()) {
            Log.e("trackEvent", "Event=" + "购买月卡");
        }
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_level", level);
        // Firebase receives this as EARN_VIRTUAL_CURRENCY, with the level under "af_level".
        commitEventData("af_subscribe", eventValues);
    }

    /*-----------------私有方法-----------------*/

    private void commitEventData(String typeValue, String typeKey, String typeAttribute) {
        // With no application context, nothing is sent to either service. The map overload below
        // has no such check.
        if(SPGameSdk.GAME_SDK.getApplication().getApplicationContext() == null){
            return ;
        }
        Map<String, Object> eventValue = new HashMap();
        // The caller's key goes in first, so a typeKey of "af_role_id", "af_userName" or "af_uuid"
        // would be overwritten by the fixed entries that follow.
        eventValue.put(typeKey, typeAttribute);
        RoleInfo roleInfo = SPGameSdk.GAME_SDK.getRoleInfo();
        // A missing role does not block the event. The role fields then hold whatever a new
        // RoleInfo returns.
        if(roleInfo == null){
            roleInfo = new RoleInfo();
        }
        eventValue.put("af_role_id", roleInfo.getRole_id());
        eventValue.put("af_userName", SPGameSdk.GAME_SDK.getTokenLogic().getUserName(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        eventValue.put("af_uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        //设置SDK的唯一值
        AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        AppsFlyerLib.getInstance().logEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), typeValue, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                ErrorLogger.log("af event : " + typeValue + "  success");
            }

            @Override
            public void onError(int i, String s) {
                ErrorLogger.log("af event : " + typeValue + "  fail : "+s+"   code : "+ i);
            }
        });


        // Firebase receives the same map object that was just handed to AppsFlyer, and may add
        // keys to it.
        commitFirebaseAnalytics(typeValue, eventValue);

        if (isLog()){
            getGameEventLogger().reportEvent(typeValue, eventValue, roleInfo.getServer_id(), roleInfo.getServer_name(), roleInfo.getRole_name(), roleInfo.getRole_level(), roleInfo.getRole_id());
        }
    }

    /**
     * eventValues must be non-null and mutable, because it is written to directly. Both callers in
     * this enum pass a fresh HashMap, and no af_userName is added.
     */
    private void commitEventData(String typeValue, Map<String, Object> eventValues) {
        RoleInfo roleInfo = SPGameSdk.GAME_SDK.getRoleInfo();
        if(roleInfo == null){
            roleInfo = new RoleInfo();
        }
        eventValues.put("af_role_id", roleInfo.getRole_id());
        eventValues.put("af_uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        //设置SDK的唯一值
        AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        AppsFlyerLib.getInstance().logEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), typeValue, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                ErrorLogger.log("af event : " + typeValue + "  success");
            }

            @Override
            public void onError(int i, String s) {
                ErrorLogger.log("af event : " + typeValue + "  fail : "+s+"   code : "+ i);
            }
        });

        commitFirebaseAnalytics(typeValue, eventValues);

        if (isLog()){
            getGameEventLogger().reportEvent(typeValue, eventValues, roleInfo.getServer_id(), roleInfo.getServer_name(), roleInfo.getRole_name(), roleInfo.getRole_level(), roleInfo.getRole_id());
        }

    }

    private void commitLoadingEvent(String typeValue) {
        // Loading events use the bare userId as the customer id, not userId_uuid, and set it only
        // when the userId is non-empty. They skip Firebase and GameEventLogger and log through
        // android Log.
        String account = SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        if (!TextUtils.isEmpty(account)) {
            AppsFlyerLib.getInstance().setCustomerUserId(account);
        }
        AppsFlyerLib.getInstance().logEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), typeValue, null, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d("ZaldeNia", "af event : " + typeValue + "  success");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("ZaldeNia", "af event : " + typeValue + "  fail : "+s+"   code : "+ i);
            }
        });
    }

    private void commitFirebaseAnalytics(String typeValue, Map<String, Object> eventValue) {
        // Events named in this chain are sent to Firebase under its standard names, and any other
        // name passes through unchanged. For a purchase with currency "USD", the revenue and
        // currency are also copied to the "value" and "currency" keys.
        if (TextUtils.equals(typeValue, "af_purchase")){
            //购买
            eventValue.put("value", eventValue.get(AFInAppEventParameterName.REVENUE));
            eventValue.put("currency", eventValue.get(AFInAppEventParameterName.CURRENCY));
            typeValue = FirebaseAnalytics.Event.PURCHASE;
        }else if (TextUtils.equals(typeValue, "af_level_achieved")){
            typeValue = FirebaseAnalytics.Event.LEVEL_UP;
        }else if (TextUtils.equals(typeValue, "af_complete_registration")){
            typeValue = FirebaseAnalytics.Event.SIGN_UP;
        }else if (TextUtils.equals(typeValue, "af_tutorial_completion")){
            typeValue = FirebaseAnalytics.Event.TUTORIAL_COMPLETE;
        }else if (TextUtils.equals(typeValue, "af_achievement_unlocked")){
            typeValue = FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT;
        }else if (TextUtils.equals(typeValue, "af_login")){
            typeValue = FirebaseAnalytics.Event.LOGIN;
        }else if (TextUtils.equals(typeValue, "af_subscribe")){
            typeValue = FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY;
        }

        Bundle bd = new Bundle();
        // Each value is turned into text by concatenation, so a null value becomes the string
        // "null" instead of being skipped.
        for (String key : eventValue.keySet()){
            // Every value goes out as text except the "value" key, which is parsed as a double. A
            // purchase with a revenue of "4.99" becomes 4.99. A non-numeric revenue such as "4,99"
            // goes out as text too, so the event is still sent.
            String value = eventValue.get(key) + "";
            if (TextUtils.equals(FirebaseAnalytics.Param.VALUE, key)){
                try {
                    bd.putDouble(key, Double.parseDouble(value));
                } catch (NumberFormatException e) {
                    bd.putString(key, value);
                }
            }else{
                bd.putString(key, value);
            }
        }
        // Fetches the Firebase instance on every event and sets its user id to the same
        // userId_uuid form that the AppsFlyer paths use.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        mFirebaseAnalytics.setUserId(SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        mFirebaseAnalytics.logEvent(typeValue, bd);
    }

    /*-------------mvp-回调数据接口-----------*/

    @Override
    public void onSuccueesData(int code, String msg, Object obj, String type) {
        // A non-200 code only logs a warning built from CodeType, and a 200 response is ignored.
        // No request in this enum uses the result.
        if (code != 200) {
            ErrorLogger.logWarning(CodeType.COMMON_TYPE.getCodeType(code));
            return;
        }

    }

    /**
     * Has an empty body, so network loss is not handled here.
     */
    @Override
    public void noNetwork(String type) {

    }

    /**
     * Has an empty body.
     */
    @Override
    public void onCompleted(String type) {

    }

    /**
     * Has an empty body, since this enum shows no dialog.
     */
    @Override
    public void dismissDialog() {

    }

    /**
     * Has an empty body, so failures reported through the view interface are dropped.
     */
    @Override
    public void failData(int code, String msg, String type) {

    }

    /*-------------日志记录---------------*/

    public GameEventLogger getGameEventLogger() {
        // Created once and then reused for every reportEvent call from the enum's methods.
        if (gameEventLogger == null) {
            gameEventLogger = new GameEventLogger(this);
        }
        return this.gameEventLogger;
    }

    /**
     * 是否需要日志记录
     *
     * @return
     */
    public boolean isLog() {
        // Any missing link in the chain (context, token logic or SDK config) turns extra logging
        // off. It returns true only when the config's event_status is exactly 1, and it reads
        // getmContext() rather than the application context.
        if (SPGameSdk.GAME_SDK.getmContext() == null) {
            return false;
        }
        if (SPGameSdk.GAME_SDK.getTokenLogic() == null) {
            return false;
        }
        if (SPGameSdk.GAME_SDK.getTokenLogic().getSdkConfig(SPGameSdk.GAME_SDK.getmContext()) == null) {
            return false;
        }
        return SPGameSdk.GAME_SDK.getTokenLogic().getSdkConfig(SPGameSdk.GAME_SDK.getmContext()).getEvent_status() == 1;
    }

}
