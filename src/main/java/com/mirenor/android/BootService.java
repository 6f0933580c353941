/*
 * Restarts LockService once the device finishes booting, but only when the "splockstatus"
 * preference is true; other broadcasts, or a false or missing flag (default false), start nothing.
 */
package com.mirenor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootService extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		boolean status = prefs.getBoolean("splockstatus", false);
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				&& status) {
			context.startService(new Intent(context, LockService.class));
		}
	}
}
