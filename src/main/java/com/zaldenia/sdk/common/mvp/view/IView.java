package com.zaldenia.sdk.common.mvp.view;

/**
 * A screen or helper that receives the server's replies by their type tag.
 */
public interface IView {
    /**
     * type is the tag the request was sent with, for example the event name.
     */
    void onSuccueesData(int code, String msg, Object data, String type);

    void failData(int code, String msg, String type);

    void noNetwork(String type);

    void onCompleted(String type);

    void dismissDialog();
}
