/*
 * Fragment callbacks run onCreate before onCreateView, so the presenter already exists when init
 * runs.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;

/**
 * Dialog fragment base: inflates getContentView into rootView, then runs init, with a presenter
 * created in onCreate and detached in onDestroy.
 */
public abstract class CommonDialogFragment<T extends BasePresenter> extends DialogFragment {
    public T presenter;
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getContentView(), container, false);
        // init runs after rootView is set, so it can look up its child views through rootView.
        init();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a createPresenter that returned null, and the field is cleared so
        // the fragment no longer holds it.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    public abstract int getContentView();

    public abstract void init();

    public abstract T createPresenter();
}
