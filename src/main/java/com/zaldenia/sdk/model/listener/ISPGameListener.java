package com.zaldenia.sdk.model.listener;

/**
 * The game's init and payment results.
 */
public interface ISPGameListener {
    void successInit();

    void failInit();

    void paySuccess();

    void payFail();
}
