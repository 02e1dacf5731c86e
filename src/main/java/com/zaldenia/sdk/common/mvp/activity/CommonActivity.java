/*
 * Screens get a presenter and empty default callbacks, so a subclass overrides only the IView
 * replies and clicks it needs.
 */
package com.zaldenia.sdk.common.mvp.activity;

import android.os.Bundle;
import android.view.View;

import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;
import com.zaldenia.sdk.common.mvp.view.IView;

/**
 * Screen base: creates its presenter before BaseActivity runs baseInit, receives the presenter's
 * replies as an IView, and detaches the presenter when destroyed.
 */
public abstract class CommonActivity<T extends BasePresenter> extends BaseActivity implements IView, View.OnClickListener {
    public T presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping these two lines would leave presenter null while BaseActivity's setup and the
        // subclass's baseInit run.
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a createPresenter that returned null, and clearing the field drops
        // the screen's reference to the presenter.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    public abstract T createPresenter();

    /**
     * Sends the view's taps to onClick below, which subclasses override and tell apart by view id.
     */
    public void setListener(View v) {
        v.setOnClickListener(this);
    }

    /**
     * Empty here, so a subclass can call super.onClick without any side effect.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String type) {

    }

    @Override
    public void failData(int code, String msg, String type) {

    }

    @Override
    public void noNetwork(String type) {

    }

    @Override
    public void onCompleted(String type) {

    }

    @Override
    public void dismissDialog() {

    }
}
