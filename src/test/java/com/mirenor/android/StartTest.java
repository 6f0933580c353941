/*
 * Starts the app as the launcher would: the launch intent is read from the package manager, its
 * activity class is loaded by name and built with that intent. The test then checks the first
 * screen's initial views and that dismissing the welcome dialog stores that it was seen.
 */
package com.mirenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start: the launcher intent of the manifest opens MainActivity.
 * README: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@SuppressWarnings("unchecked")
	static MainActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the manifest's launcher activity; if there were none
		// the next line would throw.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> start = (Class<? extends Activity>) Class
				.forName(launcher.getComponent().getClassName());
		// The cast fails with ClassCastException if the launcher activity is not MainActivity.
		return (MainActivity) Robolectric.buildActivity(start, launcher).setup().get();
	}

	@Test
	public void launcherOpensMainActivityWithItsViewsAndWelcomeDialog() throws Exception {
		MainActivity main = launch();
		assertFalse(((ToggleButton) main.findViewById(R.id.toggleButton1)).isChecked());
		assertEquals("Tap on the lock icon to Activate",
				((TextView) main.findViewById(R.id.tvStatus)).getText().toString());
		assertEquals("SET PATTERN PASSWORD", ((Button) main.findViewById(R.id.button2)).getText().toString());
		// The welcome dialog is shown during setup, so it is the latest dialog.
		AlertDialog welcome = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		assertEquals("Thanks for installing!", shadowOf(welcome).getTitle().toString());

		welcome.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(welcome.isShowing());
		// The default of true means this passes only if false was actually stored.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main)
				.getBoolean("spshowwelcomemsg", true));
	}
}
