package com.zaldenia.sdk.model.listener;

/**
 * Lets an email-binding page ask its host to open or close another step, by action name.
 */
public interface IUnbindEmailListener {
    /**
     * UserbindEmailActivity acts on "openInputEmail" and "openBindEmail" and ignores any other
     * action.
     */
    void open(String action, String data);

    void close(String action);
}
