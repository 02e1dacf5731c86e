/*
 * Supplies one shared lenient Gson and the server base URLs. getApiServerUrl picks the API URL
 * from the ApiServer setting of ConfigManager's SdkParam on its first call, caches it and sets the
 * upload URL alongside; the setters override either value.
 */
package com.zaldenia.sdk.common.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaldenia.sdk.common.manager.ConfigManager;

public enum HttpConfig {
    HttpConfig;
    private Gson gson;

    public String ApiServerUrl;
    public String uploadFileUrl;


    public Gson getGson() {
        // Created on first use and reused by every later call.
        if (gson == null) {
            gson = new GsonBuilder()
                    .setLenient().create();
        }
        return gson;
    }

    public String getApiServerUrl() {
        // Once a URL is cached or set, the config is not read again; only a missing upload URL is
        // filled in.
        if (ApiServerUrl != null) {
            if (uploadFileUrl == null) {
                uploadFileUrl = "https://record.sdk.example";
            }
            return ApiServerUrl;
        }
        ConfigManager configManager = ConfigManager.CONFIG_MANAGER;
        // "exserver" and "smexserver" select the ex-server address; "smapi" and any other value,
        // including empty or null, select the api-server address.
        if (TextUtils.equals(configManager.getSdkParam().getApiServer(),"exserver")) {
            ApiServerUrl = "https://ex-server.sdk.example";
            uploadFileUrl = "https://record.sdk.example";
        } else if (TextUtils.equals(configManager.getSdkParam().getApiServer(),"smexserver")) {
            ApiServerUrl = "https://ex-server.sdk.example";
            uploadFileUrl = "https://record.sdk.example";
        } else if (TextUtils.equals(configManager.getSdkParam().getApiServer(),"smapi")) {
            ApiServerUrl = "https://api-server.sdk.example";
            uploadFileUrl = "https://record.sdk.example";
        } else {
            ApiServerUrl = "https://api-server.sdk.example";
            uploadFileUrl = "https://record.sdk.example";
        }
        return ApiServerUrl;
    }

    /**
     * Null until getApiServerUrl or setUploadFileUrl has run.
     */
    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public void setApiServerUrl(String apiServerUrl) {
        ApiServerUrl = apiServerUrl;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }
}
