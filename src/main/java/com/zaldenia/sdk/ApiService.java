package com.zaldenia.sdk;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.bean.PurchasingBean;
import com.zaldenia.sdk.bean.ShopInfoBean;
import com.zaldenia.sdk.common.http.HttpResult;
import com.zaldenia.sdk.model.fb.ActivityBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The SDK's API server: every request is a form POST of the fields that network.RequestBuilder
 * built and signed, and every reply is {code, msg, data}, with data read as the type named here.
 */
public interface ApiService {

    /** The device report of init: access_token, uid, status, force_update, notice ... */
    @FormUrlEncoded
    @POST("init/device")
    Observable<HttpResult<InitBean>> reportDevice(@FieldMap Map<String, String> fields);

    /**
     * Retrofit refuses a field map that holds a null value, so every value must be set before the
     * call. The data object is read into LoginBean.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<HttpResult<LoginBean>> login(@FieldMap Map<String, String> fields);

    /**
     * The data stays a raw JsonObject, so callers read its fields by name and must allow for any
     * that are absent.
     */
    @FormUrlEncoded
    @POST("user/register")
    Observable<HttpResult<JsonObject>> register(@FieldMap Map<String, String> fields);

    /** A verify code by email: type 1 to reset the password, 2 to bind the email. */
    @FormUrlEncoded
    @POST("user/send-code")
    Observable<HttpResult<JsonObject>> findPassword(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("user/reset-password")
    Observable<HttpResult<JsonObject>> resetPassword(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("user/bind-email")
    Observable<HttpResult<JsonObject>> bindEmail(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("user/change-password")
    Observable<HttpResult<JsonObject>> chagePassword(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("user/logout")
    Observable<HttpResult<JsonObject>> logout(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("user/delete")
    Observable<HttpResult<JsonObject>> deleteAccount(@FieldMap Map<String, String> fields);

    /**
     * The data stays a raw JsonObject, and the caller reads the history out of it by name.
     */
    @FormUrlEncoded
    @POST("user/login-history")
    Observable<HttpResult<JsonObject>> loginHistory(@FieldMap Map<String, String> fields);

    /** data: url of the user agreement page. */
    @FormUrlEncoded
    @POST("user/policy")
    Observable<HttpResult<JsonObject>> userPolicy(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("role/report")
    Observable<HttpResult<JsonObject>> reportRoleInfo(@FieldMap Map<String, String> fields);

    /** data: state, the purchase screen to open, and flag. */
    @FormUrlEncoded
    @POST("pay/state")
    Observable<HttpResult<JsonObject>> payState(@FieldMap Map<String, String> fields);

    /**
     * The data is read into PurchasingBean: the order id, the key, a third-party link and the
     * goods by product id.
     */
    @FormUrlEncoded
    @POST("pay/order")
    Observable<HttpResult<PurchasingBean>> pay(@FieldMap Map<String, String> fields);

    /** A Google Play receipt; data: flow_order_id, also on a receipt that can never be verified. */
    @FormUrlEncoded
    @POST("pay/verify")
    Observable<HttpResult<JsonObject>> verifyOrder(@FieldMap Map<String, String> fields);

    /** The pre-registration reward of a role. */
    @FormUrlEncoded
    @POST("pay/google-register")
    Observable<HttpResult<JsonObject>> googleRegister(@FieldMap Map<String, String> fields);

    /** A Google Play Points reward. */
    @FormUrlEncoded
    @POST("pay/point-reward")
    Observable<HttpResult<JsonObject>> pointReward(@FieldMap Map<String, String> fields);

    /** data: self_code, score, share_link, friend, notice_url, bind_code. */
    @FormUrlEncoded
    @POST("points/info")
    Observable<HttpResult<JsonObject>> getInfo(@FieldMap Map<String, String> fields);

    /**
     * The goods come back inside data as ShopInfoBean's goods_list.
     */
    @FormUrlEncoded
    @POST("points/goods")
    Observable<HttpResult<ShopInfoBean>> shopInfo(@FieldMap Map<String, String> fields);

    /** data: remain_score. */
    @FormUrlEncoded
    @POST("points/exchange")
    Observable<HttpResult<JsonObject>> exchangeGoods(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("points/bind-code")
    Observable<HttpResult<JsonObject>> bindCode(@FieldMap Map<String, String> fields);

    /**
     * Here data is a JSON array, so the reply type is a list of ActivityBean rather than an
     * object.
     */
    @FormUrlEncoded
    @POST("fb/activities")
    Observable<HttpResult<List<ActivityBean>>> activityList(@FieldMap Map<String, String> fields);

    /** data: state, finish (2 when the task is now done) and activity_id. */
    @FormUrlEncoded
    @POST("fb/share")
    Observable<HttpResult<JsonObject>> share(@FieldMap Map<String, String> fields);

    /** data: as share. */
    @FormUrlEncoded
    @POST("fb/like")
    Observable<HttpResult<JsonObject>> likes(@FieldMap Map<String, String> fields);

    /** recipients: the invited ids as a JSON list; data: invite_num, the new ones, and activity_id. */
    @FormUrlEncoded
    @POST("fb/invite")
    Observable<HttpResult<JsonObject>> invite(@FieldMap Map<String, String> fields);

    /** data: activity_id. */
    @FormUrlEncoded
    @POST("fb/award")
    Observable<HttpResult<JsonObject>> award(@FieldMap Map<String, String> fields);

    /**
     * GameEventLogger builds these fields: the event name and values, the role and server, both
     * tokens, and the time in milliseconds.
     */
    @FormUrlEncoded
    @POST("event/report")
    Observable<HttpResult<JsonObject>> reportEvent(@FieldMap Map<String, String> fields);
}
