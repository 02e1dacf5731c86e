package com.zaldenia.sdk.model.listener;

/**
 * The result of a purchase, and of the replay of a lost order ("make up").
 */
public interface IPurchasingListener {
    void success();

    void fail();

    /**
     * The make-up pair reports a replayed lost order, not the purchase in progress.
     */
    void makeUpsuccess();

    void makeUpFail();
}
