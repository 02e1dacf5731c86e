/*
 * Base presenter that holds a view reference and a lazily created CompositeSubscription for RxJava
 * 1 requests. The constructor attaches the view, and detachView drops the view and cancels every
 * pending subscription.
 */
package com.zaldenia.sdk.common.mvp.presenter;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BasePresenter<T> implements Presenter<T> {
    public T baseView;

    public CompositeSubscription compositeSubscription;

    public BasePresenter(T mView) {
        attachView(mView);
    }


    public void onUnsubscribe() {
        // On a CompositeSubscription, unsubscribe is final. The field keeps the same instance, so
        // any subscription added afterwards through addSubscription is cancelled immediately.
        if (compositeSubscription!=null&&compositeSubscription.hasSubscriptions()){
            compositeSubscription.unsubscribe();
        }
    }


    /**
     * Subscribes on the io scheduler and delivers results on the main thread.
     */
    public void addSubscription(Observable observable, Subscriber subscriber){
        // The composite is created on the first request, so a presenter that never subscribes
        // never allocates one.
        if (compositeSubscription==null){
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }

    /**
     * Unlike onUnsubscribe, clear cancels the current subscriptions but leaves the composite
     * usable for new ones.
     */
    public void clearSubscription(){
        if (compositeSubscription!=null){
            compositeSubscription.clear();
        }
    }


    @Override
    public void detachView() {
        // The view is dropped before unsubscribing, so subscriber callbacks that are still in
        // flight must handle a null baseView.
        baseView = null;
        onUnsubscribe();
    }

    @Override
    public void attachView(T mView) {
        baseView = mView;
    }
}
