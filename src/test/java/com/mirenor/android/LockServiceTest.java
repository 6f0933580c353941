/*
 * Robolectric tests for LockService. Most tests stage the app in front as a recent
 * ACTIVITY_RESUMED usage event, start the service, and poll on the real clock. They wait until its
 * check starts a lock screen or clears the allow flag. The started intent's class and its
 * whatsappcalled extra tell which screen opened, and whether the target app or a guarded system
 * screen caused it. Other tests cover the delay, the ongoing notification, the restart on destroy,
 * the name matchers and the boot receiver. stopService destroys any service a test kept.
 */
package com.mirenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents.Event;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder;

/** LockService guards the target app, the settings it reads, and the start at boot. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	ServiceController<LockService> service;

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
	}

	/** As on a device: the app in front is known only from a usage event, not from the process list. */
	void inFront(String packageName) {
		// The event is dated one second before now, so a query over recent events that ends at the
		// current time includes it.
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(EventBuilder.buildEvent()
				.setPackage(packageName).setClass(packageName).setTimeStamp(System.currentTimeMillis() - 1000).setEventType(Event.ACTIVITY_RESUMED).build());
	}

	void startService() {
		// startCommand(0, 1) passes no flags and start id 1, as a first start would.
		service = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for at most 250 rounds, about five seconds, and returns quietly on
		// timeout so the caller's assertion reports the failure.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
			Thread.sleep(20);
	}

	/** The lock screen that the service's check opened, or null after a check that opened none. */
	Intent lockOpened() throws InterruptedException {
		// Peeking leaves the intent queued for getNextStartedActivity to pop; on timeout both
		// return null.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	void assertLocksWith(Class<?> screen, boolean targetApp) throws InterruptedException {
		Intent lock = lockOpened();
		assertEquals(screen.getName(), lock.getComponent().getClassName());
		// The default is the opposite of the expected value, so a missing extra fails either way.
		assertEquals(targetApp, lock.getBooleanExtra("whatsappcalled", !targetApp));
	}

	/** Waits for a check that saw no locked app: it clears the allow flag. */
	void assertNoLockAfterACheck() throws InterruptedException {
		// The flag is set first so that seeing it turn false proves a check ran; only after that
		// does an empty activity queue mean no lock.
		WhatsLockPrefs.setAllowRunningWhats(app, true);
		waitUntil(() -> !WhatsLockPrefs.isAllowRunningWhats(app));
		assertFalse(WhatsLockPrefs.isAllowRunningWhats(app));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void targetAppInFrontOpensTheKeypadLock() throws Exception {
		// splocktype number selects the keypad; with nothing stored, as in the next test, the
		// pattern screen opens.
		prefs.edit().putString("splocktype", "number").commit();
		inFront("com.android.mms");
		startService();
		assertLocksWith(LockActivity.class, true);
	}

	@Test
	public void targetAppInFrontOpensThePatternLock() throws Exception {
		inFront("com.android.mms");
		startService();
		assertLocksWith(PatternLockActivity.class, true);
	}

	@Test
	public void anotherAppInFrontOpensNothingAndClearsTheAllowFlag() throws Exception {
		// With sppreventuninstall false, the Settings package in front is not guarded.
		prefs.edit().putBoolean("sppreventuninstall", false).commit();
		inFront("com.android.settings");
		startService();
		assertNoLockAfterACheck();
	}

	@Test
	public void settingsAreLockedWhileUninstallIsPrevented() throws Exception {
		// Now Settings is locked, and whatsappcalled is false because it is a guarded system
		// screen, not the target app.
		prefs.edit().putBoolean("sppreventuninstall", true).commit();
		inFront("com.android.settings");
		startService();
		assertLocksWith(PatternLockActivity.class, false);
	}

	@Test
	public void galleryIsLockedOnceTheSettingIsChecked() throws Exception {
		inFront("com.android.gallery3d");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The box is ticked through SettingsActivity so the preference is written as a user's
		// click would write it.
		assertTrue(SettingsTest.click(settings, "splockgallery"));
		startService();
		assertLocksWith(PatternLockActivity.class, false);
	}

	@Test
	public void lockDelayChosenInSettingsHoldsTheLockAfterAnUnlock() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Item 2 of the delay list stores 5, which the next steps treat as minutes.
		SettingsTest.choose(settings, "spdelay_time", 2);
		assertEquals("5", prefs.getString("spdelay_time", ""));
		inFront("com.android.mms");
		// An unlock 4 minutes ago is inside the 5 minute delay, so the check opens nothing.
		WhatsLockPrefs.setTimeLastUnlock(app, System.currentTimeMillis() - 4 * 60000);
		startService();
		assertNoLockAfterACheck();
		// At 6 minutes the delay has passed, and the same running service locks on a later check.
		WhatsLockPrefs.setTimeLastUnlock(app, System.currentTimeMillis() - 6 * 60000);
		assertLocksWith(PatternLockActivity.class, true);
	}

	@Test
	public void notificationShowsWhileTheSettingIsOn() {
		prefs.edit().putBoolean("spshownoti", true).commit();
		inFront("com.example.notes");
		startService();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("Message Lock is Active", shadowOf(shown).getContentTitle());
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	@Test
	public void serviceRestartsItselfOnlyWhileTheLockIsOn() {
		// With splockstatus unset, destroying the service starts nothing.
		Robolectric.buildService(LockService.class).create().destroy();
		assertNull(shadowOf(app).getNextStartedService());
		LockService.notificationManager = null;
		service = Robolectric.buildService(LockService.class).create();
		// The lock is turned on between create and destroy, so destroy sees the current value and
		// starts LockService again.
		prefs.edit().putBoolean("splockstatus", true).putBoolean("spshownoti", true).commit();
		service.destroy();
		// Nulled so the @After hook does not destroy it a second time.
		service = null;
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void galleryAndSettingsScreensAreRecognised() {
		// The service is only constructed, not created, since these calls take just a name.
		LockService check = Robolectric.buildService(LockService.class).get();
		// Gallery matching accepts the gallery3d package and an htc album package, but not a
		// launcher or a generic media name.
		assertTrue(check.isGalleryApp("com.android.gallery3d.app.GalleryActivity"));
		assertTrue(check.isGalleryApp("com.htc.album"));
		assertFalse(check.isGalleryApp("com.android.launcher"));
		assertFalse(check.isGalleryApp("com.example.media"));
		assertTrue(check.isSettingsScreen("com.android.settings.SubSettings"));
		assertFalse(check.isSettingsScreen("com.android.mms"));
	}

	@Test
	public void bootStartsTheServiceOnlyWhileTheLockIsOn() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot receiver runs on the main looper, so the looper is idled before the
		// started-service queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		prefs.edit().putBoolean("splockstatus", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
