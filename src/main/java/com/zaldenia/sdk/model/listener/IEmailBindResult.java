package com.zaldenia.sdk.model.listener;

/**
 * The result of binding an email to the account.
 */
public interface IEmailBindResult {
    /**
     * At most one of the two is called per bind screen, after which the SDK drops the listener.
     */
    void resultBindEmailSuccess();

    void resultBindEmailFail();
}
