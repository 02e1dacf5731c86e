package com.zaldenia.sdk.common.mvp.presenter;

/**
 * A presenter bound to one view at a time.
 */
public interface Presenter<T> {
    void attachView(T view);

    /**
     * CommonActivity and CommonDialogFragment call this in their onDestroy.
     */
    void detachView();
}
