package com.zaldenia.sdk.bean;

/**
 * The init (device report) reply, as Gson reads it. TokenLogic caches it, and reads from it the
 * switches that the login screens and the SDK ask for.
 */
public class InitBean {
    /**
     * Gson fills these fields by their JSON names, so renaming a field breaks its mapping. An
     * absent string stays null and an absent int reads 0.
     */
    private String access_token;
    private String uid;
    private String user_level_status;
    /**
     * 1 = may start, 2 = this build is forbidden.
     */
    private int status;
    /**
     * 1 = the update at download_link is forced.
     */
    private int force_update;
    private String download_link;
    private String notice;
    private String notice_content;
    private String notice_url;
    private String notice_sub_url;
    private String defray_key;
    /**
     * 0 = Facebook logs in with the token saved by the SDK.
     */
    private int fb_open;
    private String services_account;
    /**
     * 0 hides the Facebook, guest or Google login.
     */
    private int fb_login_state;
    /**
     * An absent state field reads 0, so a reply without it hides that login.
     */
    private int tourist_login_state;
    private int google_login_state;
    /**
     * 1 shows the cancel button of the auto-login.
     */
    private int cancel_auto_login_state;
    private int max_register_count;
    private String debug_flag;
    private String vip_url;
    private String google_client_id;
    /**
     * 1 = events also go to the SDK's own event log.
     */
    private int event_status;
    /**
     * 1 = an invite code on the clipboard is bound after login.
     */
    private int bind_status;

    /**
     * The class has no setters, so values don't change once Gson has built the reply.
     */
    public String getAccess_token() {
        return access_token;
    }

    public String getUid() {
        return uid;
    }

    public String getUser_level_status() {
        return user_level_status;
    }

    public int getStatus() {
        return status;
    }

    public int getForce_update() {
        return force_update;
    }

    public String getDownload_link() {
        return download_link;
    }

    public String getNotice() {
        return notice;
    }

    public String getNotice_content() {
        return notice_content;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public String getNotice_sub_url() {
        return notice_sub_url;
    }

    public String getDefray_key() {
        return defray_key;
    }

    public int getFb_open() {
        return fb_open;
    }

    public String getServices_account() {
        return services_account;
    }

    public int getFb_login_state() {
        return fb_login_state;
    }

    public int getTourist_login_state() {
        return tourist_login_state;
    }

    public int getGoogle_login_state() {
        return google_login_state;
    }

    public int getCancel_auto_login_state() {
        return cancel_auto_login_state;
    }

    public int getMax_register_count() {
        return max_register_count;
    }

    public String getDebug_flag() {
        return debug_flag;
    }

    public String getVip_url() {
        return vip_url;
    }

    public String getGoogle_client_id() {
        return google_client_id;
    }

    public int getEvent_status() {
        return event_status;
    }

    public int getBind_status() {
        return bind_status;
    }
}
