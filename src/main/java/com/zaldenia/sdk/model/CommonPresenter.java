/*
 * Each presenter builds its own Retrofit ApiService and sends every screen request through
 * withSession. That step copies the caller's parameters, adds the session tokens and the current
 * time, and passes the map to RequestBuilder.build. The reply reaches the view through
 * commonIViewReslut with a fixed type tag, except login, googleRegister and googlePlayReceipt,
 * which use the tag the caller passes.
 */
package com.zaldenia.sdk.model;

import android.content.Context;

import com.zaldenia.sdk.ApiService;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

import network.RequestBuilder;

/**
 * The screens' requests. Each carries the session (login and access tokens and the time) and its
 * reply comes back to the view under the type tag that the screen reads.
 */
public class CommonPresenter extends CommonIViewPersenter {
    public Context context;
    public ApiService api;

    public CommonPresenter(IView view, Context context) {
        super(view);
        this.context = context;
        // A new client is built for every presenter, against the API server address that
        // HttpConfig returns.
        api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), ApiService.class);
    }

    private Map<String, String> withSession(Map<String, ?> params) {
        SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
        Context appContext = gameSdk.getApplication().getApplicationContext();
        // Copied so the caller's map is left unchanged; a caller key named login_token,
        // access_token or time is overwritten below.
        Map<String, Object> map = new HashMap<>(params);
        // The tokens are read through the application context from SPGameSdk, so the SDK's
        // application must already be set.
        map.put("login_token", gameSdk.getTokenLogic().getLoginToken(appContext));
        map.put("access_token", gameSdk.getTokenLogic().getAccessToken(appContext));
        // Milliseconds since the epoch, boxed as a Long in the map.
        map.put("time", System.currentTimeMillis());
        // The ApiService methods receive RequestBuilder's result, a String-to-String map, not the
        // map built above.
        return RequestBuilder.build(map);
    }

    /**
     * The view receives the reply under whatever tag the caller passes, not a fixed one.
     */
    public void login(Map<String, ?> params, String type) {
        commonIViewReslut(api.login(withSession(params)), type);
    }

    public void register(Map<String, ?> params) {
        commonIViewReslut(api.register(withSession(params)), "registerResult");
    }

    public void findPassword(Map<String, ?> params) {
        commonIViewReslut(api.findPassword(withSession(params)), "findPasswordResult");
    }

    public void resetPassword(Map<String, ?> params) {
        commonIViewReslut(api.resetPassword(withSession(params)), "resetPasswordResult");
    }

    public void bindEmail(Map<String, ?> params) {
        commonIViewReslut(api.bindEmail(withSession(params)), "bindEmailResult");
    }

    public void chagePassword(Map<String, ?> params) {
        commonIViewReslut(api.chagePassword(withSession(params)), "chagePassword");
    }

    /**
     * Sends only the session fields, since the starting map is empty.
     */
    public void logOut() {
        commonIViewReslut(api.logout(withSession(new HashMap<String, Object>())), "logOut");
    }

    public void deleteAccount(Map<String, ?> params) {
        commonIViewReslut(api.deleteAccount(withSession(params)), "deleteAccount");
    }

    public void userPolicy() {
        commonIViewReslut(api.userPolicy(withSession(new HashMap<String, Object>())), "userPolicy");
    }

    public void pay(Map<String, ?> params) {
        commonIViewReslut(api.pay(withSession(params)), "payResult");
    }

    /**
     * The receipt of an order: the order's fields joined with the receipt's (extra).
     */
    public void googlePlayReceipt(Map<String, ?> params, String type, Map<String, ?> extra) {
        // extra is added after params, so a key in both takes the receipt's value: params {order:
        // A} with extra {order: B} sends order B. withSession then overwrites any session keys.
        Map<String, Object> all = new HashMap<>(params);
        all.putAll(extra);
        commonIViewReslut(api.verifyOrder(withSession(all)), type);
    }

    public void googleRegister(Map<String, ?> params, String type) {
        commonIViewReslut(api.googleRegister(withSession(params)), type);
    }

    public void getInfo(Map<String, ?> params) {
        commonIViewReslut(api.getInfo(withSession(params)), "getInfo");
    }

    public void shopInfo(Map<String, ?> params) {
        commonIViewReslut(api.shopInfo(withSession(params)), "shopInfo");
    }

    public void exchangeGoods(Map<String, ?> params) {
        commonIViewReslut(api.exchangeGoods(withSession(params)), "exchangeGoods");
    }
}
