/*
 * Runs doInBackground on a shared cached thread pool and posts onPostExecute and onProgressUpdate
 * to the main looper; onPreExecute runs synchronously on whichever thread calls execute.
 */
package com.cydavio.library.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与AsyncTask相同的用法，任务在线程池中并行执行，回调在主线程
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    /**
     * A cached pool adds threads as needed, so tasks never queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(() -> {
            // If doInBackground throws, nothing is posted and onPostExecute is not called.
            final Result result = doInBackground(params);
            mHandler.post(() -> onPostExecute(result));
        });
        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        mHandler.post(() -> onProgressUpdate(values));
    }
}
