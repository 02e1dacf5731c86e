/*
 * Base lazy-loading fragment tied to a presenter. The presenter is created in onCreate, the root
 * view is inflated once and reused when the view is recreated, and baseInit runs on the
 * first-visible callback from LazyLoadFragment. Most IView callbacks are no-ops that subclasses
 * can override. failData is the exception: for code 429 it opens NetErrorDialog. onDestroy
 * detaches and drops the presenter and releases the cached view.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.dialog.NetErrorDialog;

public abstract class CommonFragment<T extends BasePresenter> extends LazyLoadFragment implements IView, View.OnClickListener {
    public T presenter;
    public View rootView;
    public Activity mActivity;
    public Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment's view is recreated, the cached view may still be attached to its old
        // container. Removing it first is required, because a view can have only one parent and
        // adding it to the new container would otherwise throw.
        if (rootView==null){
            rootView = inflater.inflate(getLayoutViewId(),container,false);
        }
        else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent!=null){
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; any other context type throws
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The presenter is created here, before any view exists, so it is ready when
        // onFragmentFirstVisible runs baseInit.
        presenter = createPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter!=null){
            presenter.detachView();
            presenter = null;
        }
        rootView = null;
    }


    /**
     * Clicks are routed to this fragment's onClick, which does nothing unless a subclass overrides
     * it.
     */
    public void setListener(View v){
        v.setOnClickListener(this);
    }

    public View getStateViewRoot() {
        return rootView;
    }

    @Override
    public void onFragmentFirstVisible() {
        baseInit();
    }

    public abstract int getLayoutViewId();
    public abstract void openNetUpdateData();
    public abstract void baseInit();
    public abstract T createPresenter();


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccueesData(int code, String data, Object obj, String key) {

    }

    @Override
    public void onCompleted(String k) {

    }

    @Override
    public void failData(int code, String data, String key) {
        // Only code 429 is handled here; every other code is ignored.
        switch (code) {
            case 429: {
                IntentTool.setIntent(getActivity(), NetErrorDialog.class);
                break;
            }
        }
    }

    @Override
    public void noNetwork(String key) {

    }


    @Override
    public void dismissDialog() {

    }
}
