/*
 * A retryWhen handler: each upstream error either schedules a resubscription after a fixed delay
 * or, once the retry budget is spent, is passed downstream.
 */
package com.cydavio.library.retrofit;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * 出错后延时重试，超过次数则把错误交给下游
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int retryDelayMillis;

    public RetryWithDelay(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
            private int retryCount;

            @Override
            public Observable<?> call(Throwable throwable) {
                // Pre-increment: with maxRetries 2 the first two errors retry and the third is
                // emitted as the error; 0 never retries.
                if (++retryCount <= maxRetries) {
                    return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
