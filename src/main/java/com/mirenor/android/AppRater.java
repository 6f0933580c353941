/*
 * Counts app launches in a private preferences file and opens the Activity_Rate screen once enough
 * launches and days have passed. countLaunchAndPrompt refreshes the static appLabel and
 * packageName fields on every call, before it checks the dontshowagain flag. It then stores the
 * launch count and first-launch time in one batch that is committed at the end.
 */
package com.mirenor.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 0;//Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 15;//Min number of launches
 
	static String appLabel = "";
	static String packageName = "";
	static String whatsAppPackage="whatsapp";

	public static void countLaunchAndPrompt(Context context)
	{
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = null;
		try 
		{
		    ai = pm.getApplicationInfo(context.getPackageName() , 0);
		} catch (final PackageManager.NameNotFoundException e) 
		{

		}
		// Falls back to (unknown) when the package lookup failed and ai stayed null.
		appLabel = (String) ((ai != null) ? pm.getApplicationLabel(ai) : "(unknown)");
		packageName = context.getPackageName();
	
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) 
		return;
	
		SharedPreferences.Editor editor = prefs.edit();
	
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
	
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch was recorded, so the first counted call stamps the current
		// time.
		if (date_firstLaunch == 0)
		{
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		
		if (launch_count >= LAUNCHES_UNTIL_PROMPT)
		{
			// With DAYS_UNTIL_PROMPT at 0 this reduces to now >= first launch. From the 15th
			// launch on, every call therefore opens the rate screen until dontshowagain is true.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
			{
				context.startActivity(new Intent(context,Activity_Rate.class));
			}
		}
	
		editor.commit();
	}

}
