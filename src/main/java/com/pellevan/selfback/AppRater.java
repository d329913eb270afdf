/*
 * Decides on each launch whether to show a rate-the-app prompt. It counts launches and measures
 * time since the first launch in private SharedPreferences named after the package. app_launched
 * updates these values and hands its Editor to showRateDialog. The dialog's three buttons record
 * rated, remind later or never through that same Editor. Once rated or never is stored, later
 * calls to app_launched return before counting anything.
 */
package com.pellevan.selfback;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
    private final static String PREF_APP_VERSION_CODE = "versioncode";
    private final static String PREF_LAUNCH_COUNT = "launch_count";
    private final static String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
    private final static String PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed";
    private final static String PREF_DONT_SHOW = "dont_show";
    private final static String PREF_RATE_CLICKED = "rate_clicked";

    /**
     * The prompt needs at least 3 launches and 2 days since the first launch. After remind later,
     * it also waits 2 days from that press.
     */
    private final static int DAYS_BEFORE_REMINDING = 2;
    private final static int DAYS_UNTIL_PROMPT = 2;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences( mContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
        // After the user rates or declines, nothing is counted or written again.
        if( prefs.getBoolean(PREF_DONT_SHOW, false) ||
            prefs.getBoolean(PREF_RATE_CLICKED, false) )
            return;
        Editor editor = prefs.edit();
        long launch_count    = prefs.getLong(PREF_LAUNCH_COUNT, 0);
        long date_firstLaunch  = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
        long date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);
        // A changed version code resets the count, so an update needs 3 fresh launches before any
        // prompt. If the package lookup throws, the stored version is left unchanged and counting
        // goes on.
        try {
            int appVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            if(prefs.getInt(PREF_APP_VERSION_CODE, 0) != appVersionCode)
                launch_count = 0;
            editor.putInt(PREF_APP_VERSION_CODE, appVersionCode);
        } catch (Exception e) {}
        // The current launch is counted here, so a first launch stores 1.
        launch_count++;
        editor.putLong(PREF_LAUNCH_COUNT, launch_count);
        
        // A value of 0 means no first launch was recorded yet, so the time is written only once.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
        }
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms. Example: the third launch one day after
            // the first has a count of 3 but is too early, so no dialog appears; a launch two days
            // after the first shows it.
            long millisecondsToWait = DAYS_UNTIL_PROMPT * 24L * 60L * 60L * 1000L;
        	if (System.currentTimeMillis() >= date_firstLaunch + millisecondsToWait) {
        		// With no reminder press stored, the first-launch wait is enough. Otherwise the
        		// last remind-later press must also be 2 days old.
        		if(date_reminder_pressed == 0) {
                    showRateDialog(mContext, editor);
        		} else {
            	    long remindMillisecondsToWait = DAYS_BEFORE_REMINDING * 24L * 60L * 60L * 1000L;
        			if(System.currentTimeMillis() >= date_reminder_pressed + remindMillisecondsToWait)
                        showRateDialog(mContext, editor);
        		}
            }
        }
        // The counters are committed even when a dialog was shown. Each button commits its own
        // choice later through this same Editor.
        editor.commit();
    }   
    
	/**
	 * If the package lookup fails, packageName and appName stay empty, so the title reads "Rate "
	 * and the market link has no id. With a null editor the buttons only close the dialog and
	 * store nothing.
	 */
	public static void showRateDialog(final Context mContext, final Editor editor) {
		String packageName = "";
		String appName = "";
    	try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			packageName = info.packageName;
			appName = mContext.getResources().getString(info.applicationInfo.labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	final String thePackageName = packageName;

        final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate " + appName);

    	final LayoutInflater inflater = LayoutInflater.from(mContext);
    	LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.apprater,null);
    	TextView tv = (TextView) ll.findViewById(R.id.message);
    	String str = mContext.getString( R.string.rate_using );
    	// The APPNAME placeholder in the rate_using text becomes the app's label.
    	str = str.replace("APPNAME", appName);
    	tv.setText(str);
    	
    	Button b1 = (Button) ll.findViewById(R.id.rate);
		b1.setText(mContext.getString(R.string.rate_rate) + " " + appName);
        b1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	try {
            		// Opens the app's store page through the market: scheme.
            		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + thePackageName)));
            	} catch (ActivityNotFoundException e) {
            		// No app store on this device: the prompt still closes.
            	}
                if (editor != null) {
                    // Marking the app as rated stops all future prompts in app_launched.
                    editor.putBoolean(PREF_RATE_CLICKED, true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        Button b2 = (Button) ll.findViewById(R.id.rateLater);
        b2.setText(R.string.rate_remind);
        b2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // Storing the press time restarts the 2-day reminder wait checked in
                    // app_launched.
                    editor.putLong(PREF_DATE_REMINDER_PRESSED, System.currentTimeMillis());
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        Button b3 = (Button) ll.findViewById(R.id.cancel);
        b3.setText(R.string.rate_no);
        b3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // Declining stops all future prompts, the same way rating does.
                    editor.putBoolean(PREF_DONT_SHOW, true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(ll);
		dialog.show();        
    }
}
