/*
 * Holds a flat set of app display and feature settings plus three URLs, all as plain strings with
 * public getters and setters and no validation or defaults. Twelve fields are documented as (0,1)
 * switches but stored as text, so callers must compare strings such as "1" rather than booleans,
 * and any field never set stays null. toString prints every field in quotes so the whole
 * configuration can be logged at once.
 */
package com.zaldenia.sdk.bean;

public final class AppConfigBean {
    /**
     * 游戏自IN风格(0,1)
     */
    private String confirm;

    /**
     *用户中心按钮显示 (0,1)
     */
    private String customer;

    /**
     * 社区按钮显示(0,1)
     */
    private String community;

    /**
     *   关闭按钮显示(0,1)
     */
    private String close;
    /**
     *快速登陆按钮显示 (0,1)
     */
    private String quickGame;

    /**
     * 账号实名制(0,1)
     */
    private String loginRealName;

    /**
     * 获取国家(0,1)
     */
    private String country;

    /**
     *Google验证 (0,1)
     */
    private String google;

    /**
     * Facebook验证(0,1)
     */
    private String facebook;

    /**
     * 浮动按钮(0,1)
     */
    private String ball;

    /**
     * 消息中心浮动按钮(0,1)
     */
    private String msgball;

    /**
     * 环境(0,1)
     */
    private String environment;


    /**
     * URL kept as plain text; nothing here checks that it is non-empty or well formed.
     */
    private String featureUrl;


    /**
     * Handled like featureUrl: a plain string that stays null until setPayUrl is called.
     */
    private String payUrl;


    /**
     * Handled like the other URLs; it is only read back through getVestUrl and printed by
     * toString.
     */
    private String vestUrl;


    @Override
    public String toString() {
        // Built by concatenation, so a null field prints as 'null' inside the quotes, which looks
        // the same as the literal text null. Example: with only ball set to "1", the output
        // contains ball='1' and confirm='null'.
        return "AppConfigBean{" +
                "confirm='" + confirm + '\'' +
                ", customer='" + customer + '\'' +
                ", community='" + community + '\'' +
                ", close='" + close + '\'' +
                ", quickGame='" + quickGame + '\'' +
                ", loginRealName='" + loginRealName + '\'' +
                ", country='" + country + '\'' +
                ", google='" + google + '\'' +
                ", facebook='" + facebook + '\'' +
                ", ball='" + ball + '\'' +
                ", msgball='" + msgball + '\'' +
                ", environment='" + environment + '\'' +
                ", featureUrl='" + featureUrl + '\'' +
                ", payUrl='" + payUrl + '\'' +
                ", vestUrl='" + vestUrl + '\'' +
                '}';
    }

    /**
     * Getters return the stored strings as they are; a switch documented as (0,1) may also come
     * back null or as any other text a setter received.
     */
    public String getBall() {
        return ball;
    }

    public String getClose() {
        return close;
    }

    public String getCommunity() {
        return community;
    }

    public String getConfirm() {
        return confirm;
    }

    public String getCountry() {
        return country;
    }

    public String getCustomer() {
        return customer;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getFeatureUrl() {
        return featureUrl;
    }

    public String getGoogle() {
        return google;
    }

    public String getLoginRealName() {
        return loginRealName;
    }

    public String getMsgball() {
        return msgball;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getQuickGame() {
        return quickGame;
    }

    public String getVestUrl() {
        return vestUrl;
    }

    /**
     * Each setter replaces one field and accepts null or any string.
     */
    public void setBall(String ball) {
        this.ball = ball;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setFeatureUrl(String featureUrl) {
        this.featureUrl = featureUrl;
    }

    public void setGoogle(String google) {
        this.google = google;
    }

    public void setLoginRealName(String loginRealName) {
        this.loginRealName = loginRealName;
    }

    public void setMsgball(String msgball) {
        this.msgball = msgball;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setQuickGame(String quickGame) {
        this.quickGame = quickGame;
    }

    public void setVestUrl(String vestUrl) {
        this.vestUrl = vestUrl;
    }
}
