/*
 * Builds a rating prompt whose title and message use AppRater.appLabel, with three buttons that
 * each finish the activity. Rate now opens the store page for AppRater.packageName and then saves
 * the stop flag, No thanks only saves it, and Later only closes.
 */
package com.mirenor.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Rating prompt that AppRater opens. "Rate now" and "No, thanks" store dontshowagain in the
 * "apprater" preferences, which stops the prompt; "Later" lets it come again at the next launch.
 */
public class Activity_Rate extends Activity {
	TextView messageText;
	Button rateButton, laterButton, noThanksButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate);
		setTitle("Rate " + AppRater.appLabel);

		messageText = (TextView) findViewById(R.id.tvrate);
		rateButton = (Button) findViewById(R.id.btn_rate);
		laterButton = (Button) findViewById(R.id.btn_later);
		noThanksButton = (Button) findViewById(R.id.btn_nothanks);

		messageText.setText("If you enjoy using " + AppRater.appLabel
				+ ", please take a moment to rate it. Thanks for your support!");

		rateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any exception from starting the store intent, such as an
				// ActivityNotFoundException when nothing handles market links, is swallowed, so
				// the flag is still saved and the prompt still closes.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + AppRater.packageName)));
				} catch (Exception ex) {

				}
				saveDontShowAgain();
				finish();
			}
		});

		laterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		noThanksButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveDontShowAgain();
				finish();
			}
		});
	}

	/**
	 * Shared by the Rate now and No thanks buttons, so both stop the prompt the same way.
	 */
	private void saveDontShowAgain() {
		SharedPreferences.Editor editor = getSharedPreferences("apprater", MODE_PRIVATE).edit();
		editor.putBoolean("dontshowagain", true);
		// commit writes synchronously, so the flag is stored before the click handler calls
		// finish.
		editor.commit();
	}
}
