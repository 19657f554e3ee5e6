/*
 * Countdown timer driven by a Handler: start() fixes an end time and posts a message, and each
 * handled message either ticks and reschedules itself, waits out a final partial interval, or
 * finishes. A shared cancelled flag and synchronized methods let cancel() stop a message already
 * in flight.
 */
package com.cydavio.library.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimerUtil {

    private static final int MSG = 1;

    // 倒计时总时长
    private final long mMillisInFuture;

    // countDown interval (in milliseconds)
    private final long mCountdownInterval;

    private long mStopTimeInFuture;

    private boolean mCancelled = false;

    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
        onCancel();
    }

    public void onCancel() {
    }

    public final synchronized CountDownTimerUtil start() {
        mCancelled = false;
        // A non-positive duration finishes at once, with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {
            mStopTimeInFuture = SystemClock.elapsedRealtime()
                    + mMillisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }

    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * timer, and every callback runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimerUtil.this) {
                if (mCancelled) {
                    return;
                }
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // The delay subtracts the time spent in onTick and skips whole missed ticks:
                    // with a 1000 ms interval and a 2500 ms onTick, -1500 becomes 500.
                    long delay = lastTickStart + mCountdownInterval
                            - SystemClock.elapsedRealtime();
                    while (delay < 0)
                        delay += mCountdownInterval;
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

}
