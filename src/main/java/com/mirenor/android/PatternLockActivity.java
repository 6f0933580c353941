/*
 * Shows the pattern lock that LockService starts over a locked app and reports the outcome through
 * WhatsLockPrefs. onCreate reads the stored pattern and the whatsappcalled extra, then starts
 * LockPatternActivity with request code 2. On success onActivityResult sets the allow-running flag
 * and, for the target app, the last unlock time that LockService's delay check uses. Cancelling
 * sends the user home and finishes MainActivity.
 */
package com.mirenor.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

public class PatternLockActivity extends Activity  {

	
	String patternCode;

	char[] patternChars = null;

	boolean whatsappCalled = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.pattern_screen);

		loadPatternCode();

		// show rate dialog

		AppRater.countLaunchAndPrompt(this);

		final Intent i = getIntent();
		if (i != null) {

			// Set by LockService, true only when the target app was in front, so unlocks for
			// settings and gallery screens leave the delay timer alone.
			whatsappCalled = i.getExtras().getBoolean("whatsappcalled");

		} else
			whatsappCalled = false;

		final Intent intent = new Intent(
				LockPatternActivity.d_3, null,
				getApplicationContext(), LockPatternActivity.class);
		intent.putExtra(LockPatternActivity.e_3, new Intent(this, ForgotPasswordActivity.class).putExtra("called_pattern", true));
		startActivityForResult(intent, 2);
	}

	/**
	 * Load pattern correct code.
	 */
	private void loadPatternCode() {
		final SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
		patternCode = spref.getString(
				"sppatterncode", "");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		switch (requestCode) {

			case 2:

				switch (resultCode) {
					case RESULT_OK:

						WhatsLockPrefs.setAllowRunningWhats(this,
								true);
						if (whatsappCalled) {
							WhatsLockPrefs.setTimeLastUnlock(this,
									System.currentTimeMillis());
						}

						WhatsLockPrefs
								.isAllowRunningWhats(PatternLockActivity.this);
						finish();
						break;

					case RESULT_CANCELED: {

						// first go to home screen
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);

						// and then kill current activity
						try {

							// instance is null if MainActivity was not created in this process;
							// the catch covers that.
							MainActivity.instance.finish();

						} catch (Exception ex) {

						}

						finish();
						break;

					}

					case 2:

						// Result code 2 carries a string under LockPatternActivity.h_2, which is
						// compared with the stored sppatterncode; on a mismatch this screen stays
						// open.
						final String drawnPattern = data
								.getStringExtra(LockPatternActivity.h_2);

						if (drawnPattern.equals(patternCode)) {
							
							WhatsLockPrefs
									.setAllowRunningWhats(this,true);
							if (whatsappCalled) {
								WhatsLockPrefs
										.setTimeLastUnlock(this,
												System.currentTimeMillis());
							}

							WhatsLockPrefs
									.isAllowRunningWhats(PatternLockActivity.this);
							finish();
						}

						break;
				}
				break;

		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onBackPressed() {
		// Finishing without an unlock leaves the allow flag unset, so LockService starts the lock
		// again on its next check while a locked app is in front.
		finish();
	}

}
