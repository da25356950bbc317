/*
 * Thin wrappers over android.util.Log: log writes at info level, debug at debug level, error and
 * logError at error level, and the three-argument forms add the Throwable's stack trace.
 */
package com.mivevik.vda.util;

import android.util.Log;

/**
 * The app's log. A tag is the class's simple name.
 */
public class Logger {

    public static String tagOf(Class<?> type) {
        // getSimpleName drops the package, so classes with the same simple name share a tag.
        return type.getSimpleName();
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void log(String tag, String message, Throwable error) {
        Log.i(tag, message, error);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
