/*
 * Holds the game's purchase details as strings, filled in through setters. Only goods_id can be
 * read back through a getter; the other fields have no getter here.
 */
package com.zaldenia.sdk.bean;

/**
 * The game's purchase request. Each field is sent as a parameter of the pay request.
 */
public class PurchasingParam {
    /**
     * A string, so the game passes the amount already formatted, and nothing here checks that it
     * is a number.
     */
    private String amount;
    private String game_order_id;
    private String game_role_id;
    private String game_role_name;
    private String game_role_level;
    private String goods_id;
    private String goods_name;
    private String server_id;
    private String server_name;
    private String extension;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setGame_order_id(String game_order_id) {
        this.game_order_id = game_order_id;
    }

    public void setGame_role_id(String game_role_id) {
        this.game_role_id = game_role_id;
    }

    public void setGame_role_name(String game_role_name) {
        this.game_role_name = game_role_name;
    }

    public void setGame_role_level(String game_role_level) {
        this.game_role_level = game_role_level;
    }

    /**
     * The one field with a getter, so the product id is the only value of a request that other
     * code can read back.
     */
    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    /**
     * Free-form text, and nothing here limits its content or length.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }
}
