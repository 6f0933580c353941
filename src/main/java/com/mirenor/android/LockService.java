/*
 * Runs as a background service that checks once a second which app is in front. When that is the
 * target package, a settings screen or a gallery, it starts the numeric or pattern lock screen.
 * The check runs in ForegroundCheckTask on a Timer, and startMonitoring replaces that Timer on
 * each start command. Each tick rereads the default shared preferences and works with
 * WhatsLockPrefs: the allow-running flag set by a lock screen stops further prompts, and it is
 * cleared once an unlocked app other than this one comes to front. The service restarts itself
 * from onDestroy and onTaskRemoved while the splockstatus preference is true.
 */
package com.mirenor.android;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockService extends Service {
	private Timer timer = new Timer();
	static NotificationManager notificationManager;
	/**
	 * Replaced in onCreate by a package picked from the app's name; kept when no name matches.
	 */
	public String targetPackage = "com.viber.voip";// default

	boolean showNotification, lockStatus, lockGallery;
	int delayMinutes;
	String lockType, currentApp;
	boolean preventUninstall = false;
	String galleryLockKey = "splockgallery";
	String currentAppKey = "spcurrentapp";

	/**
	 * Does one foreground check per timer tick; its fields persist across ticks, so the last seen
	 * foreground app is kept when a window holds no new events.
	 */
	private class ForegroundCheckTask extends TimerTask {
		// The app in front as the usage events last showed it: this app until one is seen. The
		// first check looks back an hour.
		private String foregroundPackage = getPackageName(), foregroundActivity = foregroundPackage;
		private long checkedUntil = System.currentTimeMillis() - 3600000;

		@Override
		public void run() {
			// While WhatsLockPrefs.isEnableWhats reports true, the tick returns before any check
			// or preference change.
			if (WhatsLockPrefs.isEnableWhats(getBaseContext())) {
				Log.v("is lock enabled tag", "true=exiting");
				return;

			}
			String act = null;
			String pkg = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// From 5.0 the process list does not tell which app is in front (from 5.1 it holds
				// only this app), so the app in front is the last one that usage events saw move to
				// the foreground. They need usage access, which MainActivity asks for.
				UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
				long now = System.currentTimeMillis();
				UsageEvents events = usageStatsManager.queryEvents(checkedUntil, now);
				// Moving the window start to now means each tick reads only events since the
				// previous tick, so none is handled twice.
				checkedUntil = now;
				UsageEvents.Event event = new UsageEvents.Event();
				while (events.getNextEvent(event)) {
					if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
						foregroundPackage = event.getPackageName();
						foregroundActivity = event.getClassName();
					}
				}
				pkg = foregroundPackage;
				act = foregroundActivity;
			} else {
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// The first in the list of RunningTasks is always the foreground task.
				List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
				Log.d("topActivity", "CURRENT Activity ::"
						+ tasks.get(0).topActivity.getClassName());
				pkg = tasks.get(0).topActivity.getPackageName();
				act = tasks.get(0).topActivity.getClassName();
			}

			boolean isMyApp = false;

			// Compares with the Java package of this class; a match stops the allow flag from
			// being cleared at the end of the tick while one of this app's activities, such as a
			// lock screen, is in front.
			if (pkg.equals(LockService.class.getPackage().getName())) {
				isMyApp = true;
			}
			// Rereads settings every tick, so changes made elsewhere take effect within about a
			// second.
			loadPreferences();

			// stays true while a locked app is in front
			boolean lockedAppInFront = true;

			// Substring match, so a package such as com.whatsapp.w4b also counts when the target
			// is com.whatsapp.
			if (pkg.contains(targetPackage)) { // the target app is in front

				// Example: with delayMinutes 5 and the last unlock 6 minutes ago, 360000 ms /
				// 60000 = 6.0 > 5 and the lock is shown; at 4 minutes the app stays open and
				// lockedAppInFront goes false. A last unlock of 0, as MainActivity writes on
				// deactivation, gives a huge gap, so the lock shows at once.
				long timeSinceLastUnlock = System.currentTimeMillis() - WhatsLockPrefs.getTimeLastUnlock(getApplicationContext());
				float minutesFromLastUnlock = (float) timeSinceLastUnlock
						/ 60000;
				if (minutesFromLastUnlock > delayMinutes
						&& (pkg.contains(targetPackage)
								|| act.contains("com.android.settings.DeviceAdminAdd") && preventUninstall
								|| isGalleryApp(act) && lockGallery)) {

					// Once a lock screen has set the allow flag, no further lock screen is started
					// until the flag is cleared at the end of a later tick.
					if (!WhatsLockPrefs
							.isAllowRunningWhats(getBaseContext())) {

						// Only "number" and "pattern" start a lock screen; any other lockType
						// starts none.
						if (lockType.equals("number")) {
							Intent in = new Intent(getBaseContext(),
									LockActivity.class);
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (pkg.contains(targetPackage)) {
								// whatsappcalled tells the lock screen to record the unlock time,
								// which restarts the delay above; unlocks for settings or gallery
								// screens send false and leave it unchanged.
								in.putExtra("whatsappcalled", true);
							} else {
								in.putExtra("whatsappcalled", false);
							}

							startActivity(in);
						} else if (lockType.equals("pattern")) {
							Intent in = new Intent(getBaseContext(),
									PatternLockActivity.class);
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (pkg.contains(targetPackage)) {
								in.putExtra("whatsappcalled", true);
							} else {
								in.putExtra("whatsappcalled", false);
							}
							Log.d("LOCK", "STARTED"
									+ getResources().getConfiguration().orientation);
							startActivity(in);
						}
					}

				} else {
					lockedAppInFront = false;
				}

			} else if (((act.contains("com.android.settings.DeviceAdminAdd") || isSettingsScreen(act)) && preventUninstall) // installer activity is in foreground
					|| (isGalleryApp(act) && lockGallery)) { // gallery is in foreground

				// Settings and gallery screens get no delay check, so they prompt on every tick
				// while the allow flag is unset.
				if (!WhatsLockPrefs
						.isAllowRunningWhats(getBaseContext())) {

					if (lockType.equals("number")) {
						Intent in = new Intent(getBaseContext(),
								LockActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (pkg.contains(targetPackage)) {
							in.putExtra("whatsappcalled", true);
						} else {
							in.putExtra("whatsappcalled", false);
						}

						startActivity(in);
					} else if (lockType.equals("pattern")) {
						Intent in = new Intent(getBaseContext(),
								PatternLockActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (pkg.contains(targetPackage)) {
							in.putExtra("whatsappcalled", true);
						} else {
							in.putExtra("whatsappcalled", false);
						}
						startActivity(in);
					}
				}

			} else {// no locked app is in front
				lockedAppInFront = false;
			}

			// Moving from locked apps to any app other than this one clears the allow flag, so the
			// next visit to a locked app asks again.
			if (!lockedAppInFront && isMyApp == false)
				// if its my app then it will be in allow run mode
				WhatsLockPrefs.setAllowRunningWhats(getBaseContext(), false);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		loadPreferences();
		// The lowercased app name picks the target: "WhatsApp Lock" becomes "whatsapp lock",
		// matches "whatsapp" and sets com.whatsapp. The checks run in order, so a name holding
		// both "viber" and "whatsapp" gets the Viber package.
		currentApp = getString(R.string.app_name);
		// determine target package
		currentApp=currentApp.toLowerCase();
		if (currentApp.contains("viber")) {
			targetPackage = "com.viber.voip";
		} else if (currentApp.contains("whatsapp")) {
			targetPackage = "com.whatsapp";
		} else if (currentApp.contains("message")) {
			targetPackage = "com.android.mms";
		} else if (currentApp.contains("bbm")) {
			targetPackage = "com.bbm";
		}

		if (showNotification)
			showActiveNotification(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		// Stops the per-second checks before the restart decision below.
		this.timer.cancel();

		loadPreferences();
		if (showNotification)
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);
		// MainActivity clears splockstatus before calling stopService, so only a stop while the
		// lock is on leads to a restart.
		if (lockStatus == true) {
			startService(new Intent(this, LockService.class));
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Each start command, including the restarts from onDestroy and onTaskRemoved, restarts
		// the foreground check.
		int result = super.onStartCommand(intent, flags, startId);
		startMonitoring(intent);
		return result;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		loadPreferences();
		if (lockStatus == true) {

			Intent restartIntent = new Intent(this, LockService.class);
			startService(restartIntent);
		}
	}

	private void startMonitoring(Intent intent) {
		// check the foreground app every second; a new start replaces the running check
		timer.cancel();
		// A cancelled Timer accepts no new tasks, so a new one is made; the first check runs at
		// once because the delay is 0.
		timer = new Timer();
		timer.schedule(new ForegroundCheckTask(), 0, 1000);

	}

	/**
	 * Shared by showActiveNotification and onDestroy, so the cancel hits the notification that was
	 * posted.
	 */
	static int notificationId = 9911234;

	private static void showActiveNotification(Context context) {

		Intent notificationIntent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of stacking a new
		// one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(
						context.getResources().getString(R.string.app_name)
								+ " is Active")
				.setContentIntent(intent)
				.setPriority(5)
				.setContentText("Tap to enter settings")
				.setOngoing(true)
				// this way it cannot be swiped or dismissed
				.setTicker(
						context.getResources().getString(R.string.app_name)
								+ " Activated").setAutoCancel(false);

		notificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, builder.build());
	}

	private void loadPreferences() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The delay is kept as a string preference and parsed here, so a non-numeric value makes
		// Integer.valueOf throw. The defaults are no delay, pattern lock and uninstall guard on.
		delayMinutes = Integer.valueOf(settings
				.getString("spdelay_time", "0"));
		lockType = settings.getString("splocktype", "pattern");
		lockStatus = settings.getBoolean("splockstatus", false);
		preventUninstall = settings.getBoolean("sppreventuninstall", true);
		showNotification = settings.getBoolean("spshownoti", false);
		lockGallery = settings.getBoolean(galleryLockKey, false);
		currentApp = settings.getString(currentAppKey, "viber");

	}

	/**
	 * Returns true for any com.android.settings activity, and only on Lollipop and above.
	 */
	public boolean isSettingsScreen(String act) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return false;
		else {
			if (act.contains("com.android.settings"))
				return true;
		}

		return false;
	}

	/**
	 * Counts how many of the identifiers occur in the activity name and needs two or more.
	 */
	public boolean isGalleryApp(String act) {

		String galleryCommonIdentifiers[] = { "com.android", "Gallery",
				"gallery", "com.htc", "album", "com.cooliris", "media" };

		int identificationCount = 0;

		for (String identifier : galleryCommonIdentifiers) {
			if (act.contains(identifier)) {
				identificationCount++;
			}
		}

		// Example: "com.android.gallery3d.app.GalleryActivity" holds "com.android", "Gallery" and
		// "gallery", a count of 3, so it is a gallery; "com.android.settings.Settings" holds only
		// "com.android", a count of 1, so it is not.
		if (identificationCount >= 2)
			return true;
		else
			return false;

	}

}
