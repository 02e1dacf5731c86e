package com.zaldenia.sdk.common.mvp.presenter;

import com.zaldenia.sdk.common.http.HttpResult;
import com.zaldenia.sdk.common.mvp.view.IView;

import retrofit2.HttpException;
import rx.Observable;
import rx.Subscriber;

/**
 * Presenter that sends a request and hands the server's reply to its view by the request's type
 * tag: the reply as onSuccueesData(code, msg, data, type), a transport error as
 * failData(httpCode, message, type), and onCompleted(type) once the reply is delivered.
 */
public class CommonIViewPersenter extends BasePresenter<IView> {

    public CommonIViewPersenter(IView view) {
        super(view);
    }

    public void commonIViewReslut(Observable<? extends HttpResult<?>> observable, final String type) {
        addSubscription(observable, new Subscriber<HttpResult<?>>() {
            @Override
            public void onNext(HttpResult<?> result) {
                // A reply with an error code still arrives here. Only transport and parse failures
                // reach onError.
                if (baseView != null) {
                    baseView.onSuccueesData(result.getCode(), result.getMsg(), result.getData(), type);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (baseView != null) {
                    // The code is 0 when the error carries no HTTP status, for example no
                    // connection or a parse failure.
                    int code = e instanceof HttpException ? ((HttpException) e).code() : 0;
                    // String.valueOf turns a null message into "null" instead of passing null on.
                    baseView.failData(code, String.valueOf(e.getMessage()), type);
                }
            }

            @Override
            public void onCompleted() {
                // Not called after onError, because RxJava ends a stream with one or the other.
                if (baseView != null) {
                    baseView.onCompleted(type);
                }
            }
        });
    }
}
