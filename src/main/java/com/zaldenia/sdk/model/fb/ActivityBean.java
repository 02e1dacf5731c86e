package com.zaldenia.sdk.model.fb;

/**
 * A Facebook task, as Gson reads it. Type "1" shares, "2" likes, "3" invites; status 0 is to do,
 * 1 has a reward to claim, 2 is done.
 */
public class ActivityBean {
    /**
     * Field names match the JSON keys, share_url and the rest included, because Gson reads them by
     * name.
     */
    private int id;
    private String type;
    private int status;
    private int point;
    private String share_url;
    private String fb_link;
    private String img_url;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Set locally as a task moves on, with no new list from the server.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getPoint() {
        return point;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getFb_link() {
        return fb_link;
    }

    public String getImg_url() {
        return img_url;
    }
}
