/*
 * Holds the pro flag and builds market: store links, one for the running package and one for a
 * fixed pro package id.
 */
package com.pellevan.selfback;

import android.app.Activity;
import android.net.Uri;

public class Config {
	public static boolean isPro = true;

    public static Uri marketLink(Activity activity) {
    	return Uri.parse("market://details?id=" + activity.getPackageName());
    }
    
    public static Uri marketLinkForPro(Activity activity) {
    	return Uri.parse("market://details?id=com.pellevan.selfback.pro");
    }
}
