package com.zaldenia.sdk.model.login;

/**
 * The auto-login screen, as its page sees it: the pending login steps can be dropped.
 */
public interface AuthCallback {
    /**
     * Drops the queued login steps, so none of them runs afterwards.
     */
    void clearPendingMessages();
}
