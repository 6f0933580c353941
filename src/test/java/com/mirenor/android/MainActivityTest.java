/*
 * Robolectric tests for MainActivity, each launched through StartTest.launch after numericLock
 * turns off the welcome message and picks the numeric lock. The toggle refuses to turn on without
 * a password or pattern. Otherwise it starts or stops LockService and resets the last unlock time.
 * While the lock is on, the password and settings buttons are refused. A running LockService makes
 * the app ask for its own password at launch, and the menu items start the expected intents.
 */
package com.mirenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ToggleButton;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's lock toggle, the lock on opening the app, and the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void numericLock() {
		prefs.edit().putBoolean("spshowwelcomemsg", false).putString("splocktype", "number").commit();
	}

	static String startedClass(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void toggleIsRefusedUntilAPasswordIsSet() throws Exception {
		MainActivity main = StartTest.launch();
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.toggleButton1);
		// With no sppassword, the click is undone: the toggle stays off and no service starts.
		toggle.performClick();
		assertEquals("Password not set", ShadowToast.getTextOfLatestToast());
		assertFalse(toggle.isChecked());
		assertNull(shadowOf(app).getNextStartedService());

		// With the pattern type and no sppatternset, the pattern message is shown instead.
		prefs.edit().putString("splocktype", "pattern").commit();
		toggle.performClick();
		assertEquals("Pattern not set", ShadowToast.getTextOfLatestToast());
		assertFalse(toggle.isChecked());
	}

	@Test
	public void toggleTurnsTheLockOnAndOff() throws Exception {
		prefs.edit().putString("sppassword", "1234").commit();
		// A nonzero unlock time is seeded so that turning the lock off can be seen resetting it to
		// 0.
		WhatsLockPrefs.setTimeLastUnlock(app, 99);
		((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
				Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
		MainActivity main = StartTest.launch();
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.toggleButton1);
		toggle.performClick();
		assertTrue(prefs.getBoolean("splockstatus", false));
		assertEquals(LockService.class.getName(), startedClass(shadowOf(app).getNextStartedService()));
		assertEquals("Message Lock Activated", ShadowToast.getTextOfLatestToast());
		// The usage-stats app op was set to ignored above, so turning on also opens the usage
		// access settings.
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		main.findViewById(R.id.button2).performClick();
		assertEquals("Lock is ON. Turn off to set password!", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.button1).performClick();
		assertEquals("Lock is ON. Turn off to enter settings!", ShadowToast.getTextOfLatestToast());
		// Neither refused button starts an activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		toggle.performClick();
		assertFalse(prefs.getBoolean("splockstatus", true));
		assertEquals(LockService.class.getName(), startedClass(shadowOf(app).getNextStoppedService()));
		assertEquals(0, WhatsLockPrefs.getTimeLastUnlock(app));
		assertEquals("Message Lock De-Activated", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.button2).performClick();
		assertEquals(SetPassword.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
		main.findViewById(R.id.button1).performClick();
		assertEquals(SettingsActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
	}

	@Test
	public void openingTheAppWhileTheServiceRunsAsksForThePassword() throws Exception {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, LockService.class);
		// Reporting LockService as running makes launch treat the lock as on: the toggle shows
		// checked and LockActivityforMain opens over the main screen.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		prefs.edit().putString("sppassword", "42").commit();
		MainActivity main = StartTest.launch();
		assertTrue(((ToggleButton) main.findViewById(R.id.toggleButton1)).isChecked());
		Intent lockIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(LockActivityforMain.class.getName(), startedClass(lockIntent));

		LockActivityforMain lock = Robolectric.buildActivity(LockActivityforMain.class, lockIntent).setup().get();
		// 4 then 2 matches the stored 42, which closes only the lock screen and leaves the main
		// screen open.
		lock.findViewById(R.id.btn4).performClick();
		lock.findViewById(R.id.btn2).performClick();
		assertTrue(lock.isFinishing());
		assertFalse(main.isFinishing());

		lock = Robolectric.buildActivity(LockActivityforMain.class, lockIntent).setup().get();
		// Exit instead goes home and also finishes the main screen behind it.
		lock.findViewById(R.id.btnexit).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuSharesExitsAndOpensPages() throws Exception {
		MainActivity main = StartTest.launch();
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_share));
		// Share wraps an ACTION_SEND in a chooser, and its text carries the app's store id.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.mirenor.android"));

		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_allapps));
		assertEquals("market://search?q=ExampleDeveloper", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_like));
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		// Exit finishes the activity.
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_exit));
		assertTrue(main.isFinishing());
	}
}
