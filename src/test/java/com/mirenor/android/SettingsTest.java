/*
 * Robolectric tests drive SettingsActivity through its preference list and check what it writes to
 * the default shared preferences and which activities it starts. Each test seeds preferences
 * before calling open, because the activity reads them when it is built. The helpers act in a
 * fixed pattern: click finds a preference row by key and taps it, choose and clickDialogButton
 * then act on the newest AlertDialog. Each helper idles the main looper so posted work, such as
 * showing a dialog, has run before the test asserts.
 */
package com.mirenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** SettingsActivity. The lock delay and gallery lock are checked with LockService. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** Taps the row of the preference with the given key; false when it is not shown. */
	static boolean click(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		// Rows whose item is not a Preference, such as the footer view, are skipped, so only keyed
		// preferences can match.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
				// The view argument is null and both position and id are the row index; the list's
				// item-click listener turns this into the preference's click.
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return true;
			}
		// A false result lets a test assert that a preference is not shown for the current lock
		// type.
		return false;
	}

	/** Taps a list preference and picks an entry of its dialog. */
	static void choose(SettingsActivity settings, String key, int entry) {
		assertTrue(click(settings, key));
		// The index is the entry's position in the list dialog, so 0 is the first entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	SettingsActivity open() {
		// setup runs the lifecycle through resume and makes the activity visible, so the
		// preference list is populated.
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void changingTheLockTypeClearsTheCredentialsAndReopens() {
		// Credentials are stored first so that their removal by the lock-type change can be seen.
		prefs.edit().putString("sppassword", "1234").putBoolean("sppatternset", true).commit();
		SettingsActivity settings = open();
		// Entry 0 stores "number", as the next assertion checks.
		choose(settings, "splocktype", 0);
		assertEquals("number", prefs.getString("splocktype", ""));
		assertEquals("", prefs.getString("sppassword", null));
		assertFalse(prefs.getBoolean("sppatternset", true));
		// The activity finishes and starts a fresh copy of itself.
		assertTrue(settings.isFinishing());
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void colourIsOfferedForTheKeypadAndHidePatternForThePattern() {
		prefs.edit().putString("splocktype", "number").commit();
		SettingsActivity settings = open();
		// With the keypad lock type, the hide-pattern preference is absent from the list.
		assertFalse(click(settings, "sphidepattern"));
		choose(settings, "spcolor", 1);
		assertEquals("Red", prefs.getString("spcolor", ""));
		// Picking a colour also sets spcolcheck to true.
		assertTrue(prefs.getBoolean("spcolcheck", false));

		prefs.edit().putString("splocktype", "pattern").commit();
		settings = open();
		assertFalse(click(settings, "spcolor"));
		assertTrue(click(settings, "sphidepattern"));
		// The stealth flag goes to the separate "lockpattern" preferences file, not the default
		// one.
		assertTrue(app.getSharedPreferences("lockpattern", 0).getBoolean("stealth", false));
	}

	@Test
	public void preventUninstallWithoutAnAnswerLeadsToTheQuestion() {
		SettingsActivity settings = open();
		click(settings, "sppreventuninstall");
		// Without a stored answer the tapped preference stays false and no device-admin request
		// starts.
		assertFalse(prefs.getBoolean("sppreventuninstall", true));
		assertNull(shadowOf(settings).getNextStartedActivityForResult());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Security question not set!",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
		// The first positive button leads to a second dialog, whose positive button opens
		// SetSecurityQuestionActivity.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(SetSecurityQuestionActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void preventUninstallWithAnAnswerAsksForDeviceAdmin() {
		// With an answer stored, the same tap goes straight to the device-admin request.
		prefs.edit().putString("spsecretanswer", "Rex").commit();
		SettingsActivity settings = open();
		click(settings, "sppreventuninstall");
		Intent prompt = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.getAction());
		assertEquals(LockDeviceAdminReceiver.class.getName(), ((android.content.ComponentName) prompt
				.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN)).getClassName());
	}

	@Test
	public void footerButtonOpensRecoveryOptions() {
		SettingsActivity settings = open();
		ListView list = settings.getListView();
		// The last adapter position is the footer; getView builds it with a null convertView, and
		// its click opens the recovery screen.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertEquals(SetSecurityQuestionActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
