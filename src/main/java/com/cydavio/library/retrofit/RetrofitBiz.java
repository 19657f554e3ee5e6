/*
 * Builds an RxJava transformer that turns a stream of BaseResponse envelopes into a stream of
 * their result payloads, mapping bad statuses to NetException errors.
 */
package com.cydavio.library.retrofit;

import com.cydavio.library.utils.ResponseStatusUtil;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RetrofitBiz {

    public static <T> Observable.Transformer<BaseResponse, T> transform(final ResponseStatusUtil responseStatusUtil) {
        return new Observable.Transformer<BaseResponse, T>() {
            @Override
            public Observable<T> call(Observable<BaseResponse> bmobResponseObservable) {
                // retryWhen sits before flatMap, so only upstream request errors go to
                // RetryWithDelay; NetExceptions raised by the status check below are not retried.
                // subscribeOn moves the request onto the io scheduler.
                return bmobResponseObservable.retryWhen(new RetryWithDelay(3, 3 * 1000)).subscribeOn(Schedulers.io()).flatMap(new Func1<BaseResponse, Observable<T>>() {
                    @Override
                    public Observable<T> call(BaseResponse tBmobResponse) {
                        if (null != tBmobResponse) {
                            // isOk code 1 emits result, 2 and 3 become server and token errors
                            // carrying the envelope's error text, and any other code completes
                            // with no item.
                            switch (responseStatusUtil.isOk(tBmobResponse)) {
                                case 1:
                                    return Observable.just((T) tBmobResponse.result);
                                case 2:
                                    return Observable.error(new NetException(tBmobResponse.error, ExceptionConstans.SERVER_ERROR));
                                case 3:
                                    return Observable.error(new NetException(tBmobResponse.error, ExceptionConstans.TOKEN_TIME_OUT));
                                default:
                                    return Observable.empty();
                            }
                        } else {
                            return Observable.error(new NetException(ExceptionConstans.NO_DATA_MSG, ExceptionConstans.NO_DATA));
                        }
                    }
                });
            }
        };
    }

}
