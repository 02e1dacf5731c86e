package com.zaldenia.sdk.model.fb;

/**
 * A Facebook task as the game receives it: id, Facebook page id, type, status and share URL.
 */
public class FBToolsBean {
    /**
     * Setters only: nothing in this class reads the fields back.
     */
    private int id;
    private String pageId;
    private String type;
    private int status;
    private String url;

    public void setId(int id) {
        this.id = id;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
