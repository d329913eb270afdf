/*
 * Stand-in for the analytics service's logger, which no registry here serves: it writes to the
 * Android log what is at or above its level.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

    private static final String TAG = "Analytics";

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
    }

    private int mLogLevel = LogLevel.INFO;

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    void verbose(String message) {
        if (mLogLevel <= LogLevel.VERBOSE)
            Log.v(TAG, message);
    }
}
