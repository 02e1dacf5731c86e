package com.zaldenia.sdk.bean;

import com.google.gson.JsonObject;

/**
 * The pay reply, as Gson reads it. An empty third_party_link means Google Play; goods_list holds
 * each product by its id, with "subscribe" ("1" = subscription).
 */
public class PurchasingBean {
    private String sdk_order_id;
    private String key;
    private String third_party_link;
    /**
     * This stays raw JSON because its keys are product ids, not fixed names. Getting a product
     * that isn't in the list gives null.
     */
    private JsonObject goods_list;

    public String getSdk_order_id() {
        return sdk_order_id;
    }

    public String getKey() {
        return key;
    }

    public String getThird_party_link() {
        return third_party_link;
    }

    public JsonObject getGoods_list() {
        return goods_list;
    }
}
