/*
 * Stand-in for the analytics service's entry point, which no registry here serves. Nothing is sent
 * anywhere: its trackers log their hits through its Logger.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, mLogger);
    }

    public void reportActivityStart(Activity activity) {
        mLogger.verbose("Activity started: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        mLogger.verbose("Activity stopped: " + activity.getClass().getName());
    }
}
