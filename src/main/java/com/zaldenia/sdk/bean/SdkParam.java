/*
 * Turns a Bundle of integration settings into a SdkParam and checks whether the required ones are
 * present. parseMetaData is the only way to get an instance; it copies each key into a field,
 * takes the AppsFlyer key from the SPGameSdk singleton and fixes the channel and ad ids. Parsing
 * never fails outward, because missing keys become empty strings or false, so callers should check
 * the result with isSdkParamComplete.
 */
package com.zaldenia.sdk.bean;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaldenia.sdk.SPGameSdk;

import util.ErrorLogger;

public final class SdkParam {
    /**
     * Returned by getCpId; nothing assigns it, so every instance reports "2".
     */
    private final String CP_ID = "2";//CP ID
    private String mGameId;//游戏id
    private String mAppID;
    private boolean mOnLine;
    private boolean mLogOpen;
    private String mVersionName;
    private String AppKey;
    private String mCountry;//国家语言
    private String mCountryId;
    private String mSenderID;
    private String mFacebookAppID;
    private String mChannelId;
    private String mAdCId;
    private String mUmengKey;
    private String mUmengPushSecret;
    private String mFeatureUrl;
    private String mPayUrl;
    private String mVestUrl;
    private String AppsFlyerKey;
    private String apiServer;
    private String mChanneName;

    /**
     * Private so that instances come only from parseMetaData.
     */
    private SdkParam() {
    }

    /**
     * 检查SDK接入参数是否完整
     */
    public static boolean isSdkParamComplete(SdkParam sdkParam) {
        // Requires a non-null object and eight non-empty strings; AppKey, the Umeng keys, the vest
        // URL, the sender id and the api server are not checked. The game id always passes once
        // parsed, since a missing GameID becomes "0", not an empty string.
        return null != sdkParam
                && !TextUtils.isEmpty(sdkParam.mGameId)
                && !TextUtils.isEmpty(sdkParam.mAppID)
                && !TextUtils.isEmpty(sdkParam.mVersionName)
                && !TextUtils.isEmpty(sdkParam.mCountry)
                && !TextUtils.isEmpty(sdkParam.mFacebookAppID)
                && !TextUtils.isEmpty(sdkParam.mCountryId)
                && !TextUtils.isEmpty(sdkParam.mFeatureUrl)
                && !TextUtils.isEmpty(sdkParam.mPayUrl);
    }

    /**
     * 设置各种ID和KEY
     */
    public static SdkParam parseMetaData(Bundle bundle) {
        // Created before the try so it is returned even when reading fails; a null bundle makes
        // the first read throw, leaving every string field null, which isSdkParamComplete rejects.
        SdkParam sdkParam = new SdkParam();
        try {
            // Bundle.getInt returns the default when the key is absent or holds a non-int value,
            // so the id becomes "0" then; GameID 1024 gives "1024".
            sdkParam.mGameId = bundle.getInt("GameID", 0) + "";
            sdkParam.mAppID = bundle.getString("AppID", "");
            sdkParam.mOnLine = bundle.getBoolean("OnLine", false);
            sdkParam.mLogOpen = bundle.getBoolean("logOpen", false);
            sdkParam.mVersionName = bundle.getString("versionName", "");
            sdkParam.AppKey = bundle.getString("AppKey", "");
            sdkParam.mCountry = bundle.getString("Language", "");
            sdkParam.mSenderID = bundle.getString("SenderID", "");
            sdkParam.mFacebookAppID = bundle.getString("com.facebook.sdk.ApplicationId", "");
            sdkParam.mCountryId = bundle.getString("Country", "");
            sdkParam.mUmengKey = bundle.getString("UmengKey", "");
            sdkParam.mUmengPushSecret = bundle.getString("UmengPushSecret", "");
            sdkParam.mFeatureUrl = bundle.getString("FeatureUrl", "");
            sdkParam.mPayUrl = bundle.getString("PayUrl", "");
            sdkParam.mVestUrl = bundle.getString("VestUrl", "");
            // Not read from the bundle: it is whatever the SDK singleton reports at parse time.
            sdkParam.AppsFlyerKey = SPGameSdk.GAME_SDK.getAppsFlyerKey();
            sdkParam.mChanneName = bundle.getString("ChanneName", "");
            sdkParam.apiServer = bundle.getString("ApiServer", "");
            // Fixed to "1" and "-1" whatever the bundle holds; the setters can change them later.
            sdkParam.setChannelId("1");
            sdkParam.setAdCId("-1");
        } catch (Exception e) {
            // The failure is only logged; callers see it only as missing fields.
            ErrorLogger.log("获取SDK配置参数失败");
            e.printStackTrace();
        }
        return sdkParam;
    }

    @Override
    public String toString() {
        // Leaves out AppKey, AppsFlyerKey, apiServer and mChanneName.
        return "SdkParam{" +
                "mGameId='" + mGameId + '\'' +
                ", mAppID='" + mAppID + '\'' +
                ", mOnLine=" + mOnLine +
                ", mLogOpen=" + mLogOpen +
                ", mVersionName='" + mVersionName + '\'' +
                ", mCountry='" + mCountry + '\'' +
                ", mCountryId='" + mCountryId + '\'' +
                ", mSenderID='" + mSenderID + '\'' +
                ", mFacebookAppID='" + mFacebookAppID + '\'' +
                ", mChannelId='" + mChannelId + '\'' +
                ", mAdCId='" + mAdCId + '\'' +
                ", mUmengKey='" + mUmengKey + '\'' +
                ", mUmengPushSecret='" + mUmengPushSecret + '\'' +
                ", mFeatureUrl='" + mFeatureUrl + '\'' +
                ", mPayUrl='" + mPayUrl + '\'' +
                ", mVestUrl='" + mVestUrl + '\'' +
                '}';
    }

    public String getAdCId() {
        return mAdCId;
    }

    public String getApiServer() {
        return apiServer;
    }

    public String getAppKey() {
        return AppKey;
    }

    public String getAppsFlyerKey() {
        return AppsFlyerKey;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCountryId() {
        return mCountryId;
    }

    public String getCpId() {
        return CP_ID;
    }

    public String getFacebookAppID() {
        return mFacebookAppID;
    }

    public String getFeatureUrl() {
        return mFeatureUrl;
    }

    public String getGameId() {
        return mGameId;
    }

    public String getPayUrl() {
        return mPayUrl;
    }

    public String getSenderID() {
        return mSenderID;
    }

    public String getUmengKey() {
        return mUmengKey;
    }

    public String getUmengPushSecret() {
        return mUmengPushSecret;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getVestUrl() {
        return mVestUrl;
    }

    public String getmAppID() {
        return mAppID;
    }

    public String getmChanneName() {
        return mChanneName;
    }

    public boolean isLogOpen() {
        return mLogOpen;
    }

    /**
     * False unless the bundle held true under OnLine; no setter changes it.
     */
    public boolean isOnLine() {
        return mOnLine;
    }

    public void setAdCId(String adCId) {
        this.mAdCId = adCId;
    }

    public void setApiServer(String apiServer) {
        this.apiServer = apiServer;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public void setLogOpen(boolean logOpen) {
        this.mLogOpen = logOpen;
    }

    public void setSenderID(String senderID) {
        this.mSenderID = senderID;
    }

    public void setmChanneName(String mChanneName) {
        this.mChanneName = mChanneName;
    }
}
