package com.mivevik.vda.util;

import android.util.Log;

/**
 * The app's log. A tag is the class's simple name; the classes ask for it under several names.
 */
public class Logger {

    public static String tag(Class<?> type) {
        return type.getSimpleName();
    }

    public static String tagOf(Class<?> type) {
        return tag(type);
    }

    public static String makeTag(Class<?> type) {
        return tag(type);
    }

    public static String tagFor(Class<?> type) {
        return tag(type);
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

    public static void logException(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
