package com.zaldenia.sdk.common.http;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the API clients: Retrofit with HttpConfig's lenient Gson and RxJava 1 Observables.
 */
public enum HttpClientTools {
    HTTP_CLIENT_TOOLS;

    /**
     * Each call builds a new Retrofit and client, and nothing is cached, so callers keep the one
     * they get.
     */
    public <T> T createJsonApi(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                // Retrofit resolves the endpoint paths against a base URL that ends with a slash.
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create(HttpConfig.HttpConfig.getGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }
}
