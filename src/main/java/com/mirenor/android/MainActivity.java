/*
 * Provides the main screen where the lock is turned on and off, the numeric password or pattern is
 * set, and the settings screen is opened. State lives in the default shared preferences, which
 * loadPreferences rereads before most decisions; LockService reads the same keys, such as
 * splockstatus and splocktype. Turning the lock on writes splockstatus and starts LockService, and
 * turning it off clears the flag before stopping the service. While the service runs, opening this
 * screen first shows a lock screen, and the static instance lets the pattern lock screens finish
 * this activity when unlocking is cancelled.
 */
package com.mirenor.android;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

public class MainActivity extends SherlockActivity {
	ToggleButton lockToggle;
	TextView statusText, hintText;
	Button setPasswordButton, settingsButton;
	String password, lockType;
	Boolean lockEnabled;
	int adCounter = 0;
	int adInterval = 4;
	/**
	 * Set in onCreate; PatternLockActivity and PatternLockActivityforMain call finish on it when
	 * pattern entry is cancelled.
	 */
	static MainActivity instance;
	ActionBar actionBar;
	String appName;
	String startAppId = "YOUR_AD_APP_ID";

	private StartAppAd startAppAd = new StartAppAd(this);

	String patternBgKey = "sppatternbg";
	String currentAppKey = "spcurrentapp";

	boolean showWelcomeMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appName = getString(R.string.app_name);
		String lowerCaseName = appName.toLowerCase();
		// The ad SDK is set up before super.onCreate, with ids picked by a substring of the app
		// name in order; a name matching none skips the call.
		if (lowerCaseName.contains("viber")) {
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID_VIBER", true);
		} else if (lowerCaseName.contains("whatsapp")) {
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID_WHATSAPP", true);
		} else if (lowerCaseName.contains("message")) {
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID_MESSAGE", true);
		} else if (lowerCaseName.contains("bbm")) {
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID_BBM", true);

		} else if (lowerCaseName.contains("gallery")) {
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID_GALLERY", true);

		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_modern);
		lockToggle = (ToggleButton) findViewById(R.id.toggleButton1);
		statusText = (TextView) findViewById(R.id.tvStatus);
		hintText = (TextView) findViewById(R.id.textView1);
		setPasswordButton = (Button) findViewById(R.id.button2);
		settingsButton = (Button) findViewById(R.id.button1);

		actionBar = getSupportActionBar();
		// Stored under spcurrentapp, a key that LockService.loadPreferences also reads.
		saveString(currentAppKey, appName);
		instance = this;
		Log.d("control", "before init");

		hintText.setVisibility(View.INVISIBLE);

		Log.d("control", "before laod prefs");
		// Must run before the counters below, which continue from the stored values.
		loadPreferences();
		// open counter

		openCounter++;
		// With openInterval 2 the stored counter alternates: 0 becomes 1, and 1 becomes 2, which
		// resets to 0.
		if (openCounter == openInterval)
			openCounter = 0;
		saveInt("spopencounter", openCounter);

		refreshUi();

		if (adCounter % adInterval == 0) {
		}
		// adCounter starts at 1 when unset and stays within 1 to 999, wrapping to 1 on reaching
		// 1000.
		adCounter++;
		if (adCounter == 1000)
			adCounter = 1;

		saveInt("spadcounter", adCounter);

		// If LockService is already running, the lock screen for this activity opens on top,
		// matching the saved lock type.
		if (isLockServiceRunning()) {
			lockToggle.setChecked(true);
			if (lockType.equals("number")) {
				startActivity(new Intent(MainActivity.this,
						LockActivityforMain.class));

			} else if (lockType.equals("pattern")) {
				startActivity(new Intent(MainActivity.this,
						PatternLockActivityforMain.class));

			}
		} else {
			lockToggle.setChecked(false);
		}

		Log.d("control", "before update_ui");

		Log.d("control", "after update_ui");

		if (showWelcomeMsg == true)
			showWelcomeDialog();

		Log.d("control", "before setonclick listeners");
		lockToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Activation needs a password or pattern for the current lock type; otherwise the
				// toggle is turned back off.
				if (isPasswordReady()) {

					if (lockToggle.isChecked()) {
						// splockstatus is saved before the service starts, since LockService reads
						// it to decide whether to restart itself.
						saveBoolean("splockstatus", true);
						startService(new Intent(MainActivity.this,
								LockService.class));
						showToast(appName + " Activated");
						// LockService sees the app in front through usage events, so usage access
						// is asked for while it is missing.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
								&& ((AppOpsManager) getSystemService(APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
										Process.myUid(), getPackageName()) != AppOpsManager.MODE_ALLOWED)
							startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
					} else {
						// Order matters: splockstatus is cleared before stopService because
						// LockService.onDestroy restarts the service while it is true. The last
						// unlock time then goes to 0, so on reactivation the delay check sees a
						// huge gap and locks the target at once.
						try {
							saveBoolean("splockstatus", false);
							stopService(new Intent(MainActivity.this,
									LockService.class));
						} catch (Exception e) {

							Log.e("STop_Service", e.getMessage() + "");
						}

						// reset the last unlock to zero
						WhatsLockPrefs.setTimeLastUnlock(
								getApplicationContext(), 0);
						showToast(appName + " De-Activated");
					}

				} else
					lockToggle.setChecked(false);

				refreshUi();
			}
		});

		setPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPreferences();
				// Setting a password is refused while the lock is on. A number lock opens
				// SetPassword, and a pattern lock opens LockPatternActivity with request code 1,
				// which onActivityResult handles.
				if (lockToggle.isChecked())
					showToast("Lock is ON. Turn off to set password!");
				else if (lockType.equals("number"))
					startActivity(new Intent(MainActivity.this,
							SetPassword.class));
				else if (lockType.equals("pattern")) {
					// show lock pattern;

					group.pals.android.lib.ui.lockpattern.b.a
							.a(getApplicationContext(), 3000);

					group.pals.android.lib.ui.lockpattern.b.c
							.a(getApplicationContext(), true);
					final Intent intent = new Intent(
							LockPatternActivity.c_3, null,
							getApplicationContext(), LockPatternActivity.class);
					startActivityForResult(intent, 1);

				}
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lockToggle.isChecked())
					showToast("Lock is ON. Turn off to enter settings!");
				else
					startActivity(new Intent(MainActivity.this,
							SettingsActivity.class));
			}
		});
	}

	void showToast(String text) {
		Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The label follows the toggle state and the button text follows the stored lock type;
	 * anything but "number" is shown as pattern.
	 */
	public void refreshUi() {
		loadPreferences();
		if (lockToggle.isChecked()) {
			statusText.setText("Tap on the lock icon to De-Activate");
			statusText.setTextColor(Color.BLACK);
		} else {
			statusText.setText("Tap on the lock icon to Activate");
			statusText.setTextColor(Color.rgb(4, 174, 218));
		}

		if (lockType.equals("number"))
			setPasswordButton.setText("SET NUMERIC PASSWORD");
		else
			setPasswordButton.setText("SET PATTERN PASSWORD");

	}

	private void saveInt(String key, int value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext()).edit();
		editor.putInt(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	private void saveString(String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext()).edit();
		editor.putString(key, value);
		editor.commit();
	}

	private void saveBoolean(String key, Boolean value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext()).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	int openCounter = 0;
	int openInterval = 2;
	boolean patternSet = false;

	/**
	 * Defaults: empty password, lock off, pattern type, no pattern set, welcome message shown.
	 */
	private void loadPreferences() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		openCounter = settings.getInt("spopencounter", 0);
		password = settings.getString("sppassword", "");
		lockEnabled = settings.getBoolean("splockstatus", false);
		adCounter = settings.getInt("spadcounter", 1);
		lockType = settings.getString("splocktype", "pattern");
		patternSet = settings.getBoolean("sppatternset", false);
		showWelcomeMsg = settings.getBoolean("spshowwelcomemsg", true);
	}

	/**
	 * A lock type other than "number" or "pattern" passes without a check.
	 */
	public boolean isPasswordReady() {
		loadPreferences();
		if (lockType.equals("number") && password.equals("")) {
			showToast("Password not set");

			return false;
		} else if (lockType.equals("pattern") && !patternSet) {
			showToast("Pattern not set");
			return false;
		} else
			return true;
	}

	// ############# SERVICE RUNNING METHOD
	// ##################################################
	private boolean isLockServiceRunning() {

		// Looks for LockService by class name among the running services; onCreate calls this to
		// set the toggle.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (LockService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown items return false, so the framework handles them.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_share:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
			handled = true;
			shareIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							"Hey! I'm using "
									+ appName
									+ ". It's works perfectly!get it for free at: https://play.google.com/store/apps/details?id="
									+ getPackageName());
			startActivity(Intent.createChooser(shareIntent, "Share Via"));
			break;

		case R.id.menu_exit:
			onBackPressed();
			handled = true;
			break;

		case R.id.menu_like:
			Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://social.example/appmaker"));
			startActivity(facebookIntent);
			handled = true;
			break;

		case R.id.menu_allapps:
			handled = true;
			// With no app to handle market: links, startActivity throws; the exception is dropped
			// and the item still counts as handled.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=ExampleDeveloper"));
				startActivity(intent);
			} catch (Exception ex) {

			}

			break;

		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		// The ad gets the back press before the activity closes.
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	void showWelcomeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Thanks for installing!");
		builder.setMessage("Simply, enter Password and Tap on the lock for quick start.\n"
				+ " (or)\n"
				+ "Click 'Settings' to \n"
				+ "1. Choose Pattern Lock or Numeric Lock.\n"
				+ "2. Lock pictures in gallery.\n"
				+ "3. Enable Advanced Security to prevent force killing/uninstalling of this app.\n"
				+ "4. Change background color of lockscreen.");

		// The dialog is not cancelable, so only a button closes it; "Don't show again" saves
		// spshowwelcomemsg false, which loadPreferences reads so the dialog is skipped next time.
		builder.setCancelable(false)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}

				})
				.setNegativeButton("Don't show again",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								saveBoolean("spshowwelcomemsg", false);
								dialog.cancel();

							}
						});
		builder.create().show();

	}

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
		// Refreshes the labels on return, for example after SettingsActivity changes the lock
		// type.
		refreshUi();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case 1:

			try {

				// A confirmed pattern sets sppatternset and switches the type to pattern; any
				// other result clears sppatternset, so the toggle refuses to activate a pattern
				// lock until a pattern is confirmed.
				if (resultCode == RESULT_OK) {
					saveBoolean("sppatternset", true);
					saveString("sppatterncode", "");
					saveString("splocktype", "pattern");
					refreshUi();

				} else
				{
					saveBoolean("sppatternset", false);
				}
				refreshUi();
			} catch (Exception ex) {

				// Errors while saving are only printed.
				ex.printStackTrace();
			}
			break;

		}
	}

}
