/*
 * Robolectric tests for the rate prompt. Each call to launchLockScreen creates a
 * PatternLockActivity opened as the service would, and reports whether that launch started
 * Activity_Rate. The first test sees fourteen launches with no prompt, then shows that Later lets
 * the prompt return and No thanks stops it. The second stores a launch count so the next launch
 * prompts, then checks Rate now.
 */
package com.mirenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rate prompt that the lock screens open from their 15th launch on. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	Application app = RuntimeEnvironment.getApplication();

	Intent launchLockScreen() {
		Robolectric.buildActivity(PatternLockActivity.class,
				new Intent(app, PatternLockActivity.class).putExtra("whatsappcalled", true)).create();
		// Pops started intents until one targets Activity_Rate, skipping other starts such as the
		// pattern request, and returns null once the queue is empty.
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null)
			if (started.getComponent().getClassName().equals(Activity_Rate.class.getName()))
				return started;
		return null;
	}

	@Test
	public void promptComesFromTheFifteenthLaunchUntilDeclined() {
		for (int launch = 1; launch < 15; launch++)
			assertNull(launchLockScreen());
		Intent prompt = launchLockScreen();
		Activity_Rate rate = Robolectric.buildActivity(Activity_Rate.class, prompt).setup().get();
		// Later finishes the screen but saves nothing, so the very next launch below prompts
		// again.
		rate.findViewById(R.id.btn_later).performClick();
		assertTrue(rate.isFinishing());
		rate = Robolectric.buildActivity(Activity_Rate.class, launchLockScreen()).setup().get();
		rate.findViewById(R.id.btn_nothanks).performClick();
		assertTrue(rate.isFinishing());
		assertNull(launchLockScreen());
	}

	@Test
	public void rateNowOpensTheStorePageAndStopsThePrompt() {
		// With 14 launches already stored, the single launch below is expected to open the prompt,
		// matching the 15th launch in the test above.
		app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 14).commit();
		Activity_Rate rate = Robolectric.buildActivity(Activity_Rate.class, launchLockScreen()).setup().get();
		rate.findViewById(R.id.btn_rate).performClick();
		assertEquals("market://details?id=com.mirenor.android", shadowOf(app).getNextStartedActivity().getDataString());
		assertNull(launchLockScreen());
	}
}
