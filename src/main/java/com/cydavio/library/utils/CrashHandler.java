/*
 * Process-wide crash logger. init stores the log directory and the listener, then installs the
 * single instance as the default handler. On an uncaught exception it writes the thread name and
 * stack trace to a new timestamped file, then notifies the listener.
 */
package com.cydavio.library.utils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常写入崩溃日志目录，再通知监听者
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private String mCrashLogDir;

    private UncaughtExceptionHanlderListener mListener;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(String crashLogDir, UncaughtExceptionHanlderListener listener) {
        this.mCrashLogDir = crashLogDir;
        this.mListener = listener;
        // Replaces any earlier default handler without chaining to it.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(mCrashLogDir);
        dir.mkdirs();
        // Locale.US keeps the file name digits ASCII whatever the device locale.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        try (PrintWriter writer = new PrintWriter(new File(dir, "crash-" + time + ".log"), "UTF-8")) {
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            // A failed write is only logged; the listener is still notified below.
            LogUtil.error(CrashHandler.class, e.getMessage());
        }
        if (mListener != null) {
            mListener.handlerUncaughtException();
        }
    }

    public interface UncaughtExceptionHanlderListener {
        void handlerUncaughtException();
    }
}
