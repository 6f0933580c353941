/*
 * Static getters and setters for three values in a separate preferences file. The file is opened
 * in multi-process mode so that readers in other processes reload it when it changes. Missing
 * values read as false for both flags and 0 for the last unlock time. Each setter commits
 * synchronously.
 */
package com.mirenor.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class WhatsLockPrefs {

	private static String prefsName="WhatsLock";
	private static String allowRunningKey="AllowRunningWhats";
	private static String enableWhatsKey="EnableWhats";
	/**
	 * Holds whatever long the caller passes to setTimeLastUnlock and reads back as 0 when never
	 * set.
	 */
	private static String timeLastUnlockKey="TimeLastUnlock";
	
	public static boolean isAllowRunningWhats(Context context) {
		// Each call fetches the preferences object again rather than caching it, so every read
		// goes through the multi-process mode.
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
		return prefs.getBoolean(allowRunningKey, false);
	}

	public static long getTimeLastUnlock(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
		return prefs.getLong(timeLastUnlockKey, 0);
	}
	
	public static boolean isEnableWhats(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
		return prefs.getBoolean(enableWhatsKey, false);
	}

	@SuppressLint("CommitPrefEdits")
	public static void setAllowRunningWhats(Context context, boolean allowRunning) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean(allowRunningKey, allowRunning);
		// commit blocks until written, so a reader called right after sees the new value.
		editor.commit();
	}
	
	@SuppressLint("CommitPrefEdits")
	public static void setTimeLastUnlock(Context context, long time) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putLong(timeLastUnlockKey, time);
		editor.commit();
	}

}
