/*
 * Subscriber base that maps RxJava events onto UI hooks: onStart shows loading, each item hides
 * it, shows data and forwards the item, and errors hide loading before being sorted by type.
 * Subclasses supply the hooks.
 */
package com.cydavio.library.retrofit;

import com.google.gson.JsonParseException;

import java.net.ConnectException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

@SuppressWarnings("unused")
public abstract class BaseSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(T data) {
        dimissLoading();
        showData();
        onResponseOk(data);
    }

    @Override
    public void onError(Throwable e) {
        // Token expiry calls ExistLogin and returns early, so onResponseFail is not called for it;
        // no-data and server errors show the empty state and still reach onResponseFail.
        dimissLoading();
        if (e instanceof NetException) {
            switch (((NetException) e).errorCode) {
                case ExceptionConstans.NO_DATA:
                case ExceptionConstans.SERVER_ERROR:
                    showNoData();
                    break;
                case ExceptionConstans.TOKEN_TIME_OUT:
                    ExistLogin();
                    return;
                default:
                    break;
            }
        }

        // HttpException here comes from the Retrofit RxJava adapter, which raises it for non-2xx
        // HTTP responses.
        if (e instanceof ConnectException || e instanceof HttpException) {
            showNetWorkError();
        }

        if (e instanceof JsonParseException) {

        }
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();

        }
        onResponseFail(e);
    }

    @Override
    public void onStart() {
        showLoading();
    }

    public abstract void dimissLoading();

    public abstract void showData();

    public abstract void showLoading();

    public abstract void showNetWorkError();

    public abstract void showNoData();

    public abstract void onResponseFail(Throwable e);

    public abstract void onResponseOk(T data);

    protected abstract void ExistLogin();
}
