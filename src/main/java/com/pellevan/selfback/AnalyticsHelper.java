/*
 * Reports app usage to Google Analytics through one lazily created helper that caches a tracker
 * per TrackerName. Each tracker is built on first request with verbose logging and exception
 * reporting. The static entry points do nothing on Froyo and older. sendEvent and setScreenName
 * reach the APP_TRACKER through getInstance and send one hit each. onStart and onStop pass
 * activity lifecycle changes straight to GoogleAnalytics.
 */
package com.pellevan.selfback;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsHelper {
    public static int GENERAL_TRACKER = 0;

    private static AnalyticsHelper mAnalytics;
    private static final String PROPERTY_ID = "UA-00000000-0";
    
    public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    
    private AnalyticsHelper() {
    	
    }
    
    /**
     * Builds a tracker only the first time a given trackerId is requested and returns the cached
     * one after that. The method is synchronized so the containsKey check and the put happen
     * together. Every tracker is created with the same property id, so the enum key only separates
     * cache entries.
     */
    private synchronized Tracker getTracker(Context context, TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            
		    analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		    Tracker t = analytics.newTracker(PROPERTY_ID);
		    t.enableExceptionReporting(true);
		    
		    mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
    
    public static void onStart(Activity activity) {
	// On Froyo and older the call is skipped. Above that, the activity start is reported to
	// GoogleAnalytics.
	if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
	    GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }

    public static void onStop(Activity activity) {
    	if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
    	    GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }

    public static void sendEvent(Context context, String category, String action) {
    	if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
    		Tracker t = getInstance().getTracker(context, TrackerName.APP_TRACKER);
    		t.send(new HitBuilders.EventBuilder()
    		.setCategory(category)
    		.setAction(action)
    		.setLabel(null)
    		.build());
    	}
    }

    public static void setScreenName(Context context, String name) {
    	if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
    		Tracker t = getInstance().getTracker(context, TrackerName.APP_TRACKER);
    		// The screen name stays set on the tracker, so the app-view hit sent next carries it.
    		t.setScreenName(name);
    		t.send(new HitBuilders.AppViewBuilder().build());
    	} else {
    		getInstance();
    	}
    }
    
    /**
     * Creates the helper on the first call and returns that same instance afterwards.
     */
    public static AnalyticsHelper getInstance() {
    	if(mAnalytics == null)
    		mAnalytics = new AnalyticsHelper();
    	return mAnalytics;
    }
}
