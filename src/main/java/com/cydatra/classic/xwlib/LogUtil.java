/*
 * Thin wrappers over android.util.Log at debug, info and error level. logErrorWithContext prefixes
 * the message with the context's package name and " : ".
 */
package com.cydatra.classic.xwlib;

import android.content.Context;
import android.util.Log;

/**
 * Log 출력 래퍼
 */
public class LogUtil {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logErrorWithContext(Context context, String tag, String msg) {
        Log.e(tag, context.getPackageName() + " : " + msg);
    }
}
