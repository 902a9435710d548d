/*
 * Thin debug-logging wrappers that forward to Android's Log.d only when
 * AppConstants.isLoggingEnabled() returns true, which the shown code never does.
 */
package com.ralvobex.rakuen;

import android.util.Log;

public class AppLog {

    private static final String TAG = "t";

    public static void logDebug(String message) {
        if (AppConstants.isLoggingEnabled()) {
            Log.d(TAG, message);
        }
    }
    public static void logDebugWithTag(String tag, String message) {
        if (AppConstants.isLoggingEnabled()) {
            Log.d(tag, message);
        }
    }
}
