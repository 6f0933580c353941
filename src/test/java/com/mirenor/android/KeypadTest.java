/*
 * Robolectric tests that drive the keypad screens by clicking digit buttons. They cover
 * SetPassword for choosing a numeric password, LockActivity for unlocking, and the background
 * colour both screens take from the default preferences. type maps each character of a string to
 * its button, and background reads the RLMain colour. lockFromService stores the password 2580,
 * then opens LockActivity with whatsappcalled set, as the service does.
 */
package com.mirenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Setting a numeric password, unlocking with the keypad, and the lock-screen colours. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Indexed by digit value, so DIGITS[7] is the button for 7.
	 */
	static final int[] DIGITS = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
			R.id.btn7, R.id.btn8, R.id.btn9 };

	static void type(Activity screen, String digits) {
		// Only the characters 0 to 9 work here: digit - '0' turns '4' into index 4, and any other
		// character falls outside the array.
		for (char digit : digits.toCharArray())
			screen.findViewById(DIGITS[digit - '0']).performClick();
	}

	static int background(Activity screen) {
		// The cast assumes the RLMain background is a plain ColorDrawable.
		return ((ColorDrawable) screen.findViewById(R.id.RLMain).getBackground()).getColor();
	}

	LockActivity lockFromService() {
		prefs.edit().putString("sppassword", "2580").commit();
		return Robolectric.buildActivity(LockActivity.class,
				new Intent(app, LockActivity.class).putExtra("whatsappcalled", true)).setup().get();
	}

	@Test
	public void digitsAndDeleteMakeThePasswordThatOkStores() {
		SetPassword screen = Robolectric.buildActivity(SetPassword.class).setup().get();
		type(screen, "1234");
		// Typing 1234, deleting once and then typing 7 must leave 1237, so delete drops only the
		// last digit.
		screen.findViewById(R.id.delete).performClick();
		type(screen, "7");
		assertEquals("1237", ((EditText) screen.findViewById(R.id.editText1)).getText().toString());
		screen.findViewById(R.id.btnok).performClick();
		assertEquals("1237", prefs.getString("sppassword", ""));
		assertEquals("number", prefs.getString("splocktype", ""));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyPasswordIsRefusedAndExitSavesNothing() {
		SetPassword screen = Robolectric.buildActivity(SetPassword.class).setup().get();
		// With nothing typed, OK shows a toast and keeps the screen open.
		screen.findViewById(R.id.btnok).performClick();
		assertEquals("Password can't be empty!", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		type(screen, "99");
		// Exit after typing 99 closes the screen without writing sppassword.
		screen.findViewById(R.id.btnexit).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(prefs.contains("sppassword"));
	}

	@Test
	public void lockScreenColoursFollowTheAppNameUntilTheUserPicksOne() {
		// With no colour stored, the screen shows #045CBA and writes Blue into spcolor.
		assertEquals(Color.parseColor("#045CBA"), background(Robolectric.buildActivity(SetPassword.class).setup().get()));
		assertEquals("Blue", prefs.getString("spcolor", ""));
		// A stored Violet is ignored until spcolcheck is true; only then does the screen turn
		// #7d51a0.
		prefs.edit().putString("spcolor", "Violet").commit();
		assertEquals(Color.parseColor("#045CBA"), background(Robolectric.buildActivity(SetPassword.class).setup().get()));
		prefs.edit().putString("spcolor", "Violet").putBoolean("spcolcheck", true).commit();
		assertEquals(Color.parseColor("#7d51a0"), background(Robolectric.buildActivity(SetPassword.class).setup().get()));
		prefs.edit().putString("spcolor", "Red").commit();
		// LockActivity reads the same spcolor key, here Red.
		assertEquals(Color.RED, background(lockFromService()));
	}

	@Test
	public void rightDigitsUnlockAndWrongOnesDoNot() {
		LockActivity lock = lockFromService();
		// 2581 is one digit off the stored 2580, so the screen stays open and the allow flag stays
		// false.
		type(lock, "2581");
		assertFalse(lock.isFinishing());
		assertFalse(WhatsLockPrefs.isAllowRunningWhats(app));
		// No OK press is needed. Deleting the 1 and typing 0 makes 2580, which at once finishes
		// the screen, sets the allow flag and records an unlock time.
		lock.findViewById(R.id.delete).performClick();
		type(lock, "0");
		assertTrue(lock.isFinishing());
		assertTrue(WhatsLockPrefs.isAllowRunningWhats(app));
		assertTrue(WhatsLockPrefs.getTimeLastUnlock(app) > 0);
	}

	@Test
	public void forgotOpensRecoveryAndExitGoesHome() {
		LockActivity lock = lockFromService();
		lock.findViewById(R.id.btnforgot).performClick();
		assertEquals(ForgotPasswordActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Back goes to the home screen rather than into the locked app, and finishes the lock.
		lock.onBackPressed();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(lock.isFinishing());
	}
}
