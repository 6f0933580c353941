/*
 * Guards MainActivity with the pattern lock when MainActivity opens while LockService runs. It
 * starts LockPatternActivity with request code 2 and, unlike PatternLockActivity, sets no
 * WhatsLockPrefs state. Success just finishes, which shows MainActivity again, and cancelling goes
 * home and finishes MainActivity too.
 */
package com.mirenor.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

public class PatternLockActivityforMain extends Activity {

	
	String patternCode;

	char[] patternChars = null;

	int maxAttempts = 1;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.pattern_screen);

		loadPatternCode();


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
		// Reads this activity's own preference file from getPreferences, not the default shared
		// preferences that MainActivity writes.
		final SharedPreferences spref = getPreferences(Activity.MODE_PRIVATE);
		patternCode = spref.getString(
				"sppatterncode", "dafafadfa");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		switch (requestCode) {

			case 2:

				switch (resultCode) {

					// The user simply returns to MainActivity.
					case RESULT_OK:

							// No unlock time or allow flag is stored, so LockService's checks are
							// unaffected.
							finish();

						break;

					case RESULT_CANCELED: {

							// first go to home screen
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);

							// and then kill
					
							try {
										
							// The catch covers a null MainActivity.instance.
							MainActivity.instance.finish();

							} catch (Exception ex) {

							}
							finish();
							break;

					}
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

		finish();
	}

}
