/*
 * Stand-in for the analytics service's tracker, which no registry here serves: each hit it is sent
 * is logged, with the tracking id and the current screen name added.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private final Logger mLogger;
    private String mScreenName;

    Tracker(String trackingId, Logger logger) {
        mTrackingId = trackingId;
        mLogger = logger;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Uncaught exceptions are sent as an exception hit, then handed to the handler that was there
     * before.
     */
    public void enableExceptionReporting(boolean enable) {
        if (!enable)
            return;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Map<String, String> hit = new HashMap<String, String>();
                hit.put("type", "exception");
                hit.put("description", throwable.toString());
                send(hit);
                if (previous != null)
                    previous.uncaughtException(thread, throwable);
            }
        });
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("trackingId", mTrackingId);
        if (mScreenName != null)
            hit.put("screen", mScreenName);
        mLogger.verbose("Hit: " + hit);
    }
}
