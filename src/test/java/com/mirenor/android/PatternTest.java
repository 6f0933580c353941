/*
 * Robolectric tests for pattern locking, driving the library's LockPatternActivity by touch.
 * MainActivity or PatternLockActivity starts it for a result. requested pops that request and
 * checks its action, and open builds the pattern screen from it. returnResult hands the screen's
 * result code and intent back to the caller, as the system would. part finds the screen's pieces
 * by position: 0 is the info text, 1 the dot grid, 2 the button that cancels creation, and 3 the
 * forgot button.
 */
package com.mirenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pattern drawn from MainActivity, then the pattern lock that LockService opens. */
@RunWith(RobolectricTestRunner.class)
public class PatternTest {

	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	static Intent requested(Activity caller, String action) {
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(action, request.getAction());
		return request;
	}

	static LockPatternActivity open(Intent request) {
		return Robolectric.buildActivity(LockPatternActivity.class, request).setup().get();
	}

	static void returnResult(Activity caller, Intent request, Activity screen) {
		shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	static View part(LockPatternActivity screen, int index) {
		// Relies on the layout order: the content view's first child holds the pieces by fixed
		// index.
		return ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}

	/** Draws one stroke with a finger through the given dots (1 to 9, row by row). */
	static void draw(LockPatternActivity screen, int... dots) {
		View grid = part(screen, 1);
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			// Dot 6 gives column 5 % 3 = 2 and row 5 / 3 = 1, so x is 2.5 thirds of the width and
			// y 1.5 thirds of the height, the centre of that cell.
			float x = ((dots[i] - 1) % 3 + 0.5f) * grid.getWidth() / 3;
			float y = ((dots[i] - 1) / 3 + 0.5f) * grid.getHeight() / 3;
			// All events share one timestamp. The first point is a DOWN and later ones are MOVEs,
			// and an UP on the last point ends the stroke.
			grid.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == dots.length - 1)
				grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	static String info(LockPatternActivity screen) {
		return ((TextView) part(screen, 0)).getText().toString();
	}

	MainActivity openSetPattern() throws Exception {
		prefs.edit().putBoolean("spshowwelcomemsg", false).commit();
		MainActivity main = StartTest.launch();
		// With no lock type stored, button2 asks for a pattern instead of opening SetPassword.
		main.findViewById(R.id.button2).performClick();
		return main;
	}

	void setPattern(int... dots) throws Exception {
		MainActivity main = openSetPattern();
		Intent request = requested(main, LockPatternActivity.c_3);
		LockPatternActivity create = open(request);
		// Drawn twice: once to create, once to confirm.
		draw(create, dots);
		draw(create, dots);
		returnResult(main, request, create);
	}

	static PatternLockActivity lockFromService() {
		return Robolectric.buildActivity(PatternLockActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PatternLockActivity.class).putExtra("whatsappcalled", true)).setup().get();
	}

	@Test
	public void patternDrawnAndConfirmedIsSet() throws Exception {
		MainActivity main = openSetPattern();
		Intent request = requested(main, LockPatternActivity.c_3);
		LockPatternActivity create = open(request);
		// Three dots are refused; four are accepted and must then be drawn again.
		draw(create, 1, 2, 3);
		assertEquals("Connect at least 4 dots, try again", info(create));
		draw(create, 1, 2, 3, 6);
		assertEquals("Draw the pattern again to confirm", info(create));
		// A different second stroke throws the first away, so 1-4-7-8 is then drawn twice from the
		// start.
		draw(create, 1, 2, 3, 5);
		assertEquals("The patterns do not match, draw a new one", info(create));
		draw(create, 1, 4, 7, 8);
		draw(create, 1, 4, 7, 8);
		assertTrue(create.isFinishing());
		returnResult(main, request, create);
		assertTrue(prefs.getBoolean("sppatternset", false));
		assertEquals("SET PATTERN PASSWORD", ((TextView) main.findViewById(R.id.button2)).getText().toString());
	}

	@Test
	public void cancelledPatternIsNotSet() throws Exception {
		prefs.edit().putBoolean("sppatternset", true).commit();
		MainActivity main = openSetPattern();
		Intent request = requested(main, LockPatternActivity.c_3);
		LockPatternActivity create = open(request);
		// Cancelling creation clears a pattern that was already marked as set.
		part(create, 2).performClick();
		assertTrue(create.isFinishing());
		returnResult(main, request, create);
		assertFalse(prefs.getBoolean("sppatternset", true));
	}

	@Test
	public void savedPatternUnlocksAndAWrongOneDoesNot() throws Exception {
		setPattern(2, 5, 8, 9);
		PatternLockActivity lock = lockFromService();
		// The lock screen at once asks the pattern screen to compare against the saved pattern.
		Intent request = requested(lock, LockPatternActivity.d_3);
		LockPatternActivity compare = open(request);
		// A wrong stroke keeps the screen open for another try.
		draw(compare, 1, 2, 3, 6);
		assertEquals("Wrong pattern, try again", info(compare));
		assertFalse(compare.isFinishing());
		// The saved 2-5-8-9 closes the screen, and its result, once returned, unlocks: the allow
		// flag is set and an unlock time recorded.
		draw(compare, 2, 5, 8, 9);
		assertTrue(compare.isFinishing());
		returnResult(lock, request, compare);
		assertTrue(lock.isFinishing());
		assertTrue(WhatsLockPrefs.isAllowRunningWhats(app));
		assertTrue(WhatsLockPrefs.getTimeLastUnlock(app) > 0);
	}

	@Test
	public void triesRunOutOrBackLeaveTheLock() throws Exception {
		setPattern(2, 5, 8, 9);
		group.pals.android.lib.ui.lockpattern.b.a.a(app, 1);
		PatternLockActivity lock = lockFromService();
		Intent request = requested(lock, LockPatternActivity.d_3);
		LockPatternActivity compare = open(request);
		// This wrong stroke ends the compare screen at once with result code 2 and the dots 123456
		// in its result; the lock screen stays open and nothing unlocks.
		draw(compare, 1, 2, 3, 4, 5, 6);
		assertEquals(2, shadowOf(compare).getResultCode());
		assertEquals("123456", shadowOf(compare).getResultIntent().getStringExtra(LockPatternActivity.h_2));
		returnResult(lock, request, compare);
		assertFalse(lock.isFinishing());
		assertFalse(WhatsLockPrefs.isAllowRunningWhats(app));

		// A fresh compare screen from the same request; Back on it makes the lock screen finish
		// and go home.
		compare = open(request);
		compare.onBackPressed();
		returnResult(lock, request, compare);
		assertTrue(lock.isFinishing());
		assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
