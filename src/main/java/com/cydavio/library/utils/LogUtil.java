/*
 * Logs at info or error level, tagged with the class's simple name; a null message is logged as
 * "null".
 */
package com.cydavio.library.utils;

import android.util.Log;

public class LogUtil {

    public static void info(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), String.valueOf(msg));
    }

    public static void error(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), String.valueOf(msg));
    }
}
