package com.zaldenia.sdk.model.listener;

/**
 * The result of the in-app review request.
 */
public interface IPlayReviews {
    void reviewSuccess();

    void reviewFail();
}
