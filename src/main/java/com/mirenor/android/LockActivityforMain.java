/*
 * Numeric PIN screen with the same layout, sizing, colour theme and key handling as LockActivity.
 * A correct PIN only finishes this screen: there is no WhatsLockPrefs update, no launch extra and
 * no rate prompt. onCreate picks SDK IDs from the app name and loads the PIN, colour, ads and
 * capture flags through loadSettings. It then sizes and wires the views. Back and exit both go
 * home and finish MainActivity.instance, so leaving without the PIN also closes MainActivity.
 */
package com.mirenor.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startapp.android.publish.StartAppSDK;

public class LockActivityforMain extends Activity implements TextWatcher {
	String password;
	Button forgotButton, exitButton;
	EditText passwordField;
	/**
	 * Filled from "spshowads" by loadSettings, with false when the key is absent.
	 */
	Boolean showAds = false;
	Button deleteButton;
	Button button0, button1, button2, button3, button4, button5, button6,
			button7, button8, button9;
	FrameLayout numpadFrame;
	/**
	 * The sizing base: margins are width/7 at the sides and width/9 above and below, keys are
	 * 0.75*width/4 and the field is 0.75*width/6.
	 */
	int divisor = 7;
	String color;
	RelativeLayout rootLayout;
	TextView titleText;
	int screenWidth;
	boolean captureEnabled;
	String captureKey = "spcapture";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The first keyword found in the lowercase app name selects the SDK IDs, in the order
		// viber, whatsapp, message, bbm, gallery; no match means no init.
		String appName = getString(R.string.app_name).toLowerCase();

		if (appName.contains("viber")) {
			// viber
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_VIBER_APP_ID", true);
		} else if (appName.contains("whatsapp")) {
			// whatsapp
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_WHATSAPP_APP_ID", true);
		} else if (appName.contains("message")) {
			// sms
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_MESSAGE_APP_ID", true);
		} else if (appName.contains("bbm")) {
			// bbm
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_BBM_APP_ID", true);
		} else if (appName.contains("gallery")) {
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_GALLERY_APP_ID", true);
		}
		// The window feature request must precede setContentView or Android throws.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.numpad_lock_screen);

		// read all the values from preferences
		loadSettings();

		forgotButton = (Button) findViewById(R.id.btnforgot);
		exitButton = (Button) findViewById(R.id.btnexit);
		deleteButton = (Button) findViewById(R.id.delete);
		rootLayout = (RelativeLayout) findViewById(R.id.RLMain);
		titleText = (TextView) findViewById(R.id.textView1);
		numpadFrame = (FrameLayout) findViewById(R.id.ff);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		ViewGroup.MarginLayoutParams numpadMargin = (ViewGroup.MarginLayoutParams) numpadFrame
				.getLayoutParams();
		// For a 1080px width: sides 1080/7 = 154, top 1080/9 + 32 = 152, bottom 120 pixels.
		numpadMargin.setMargins(screenWidth / divisor, screenWidth
				/ (divisor + 2) + 32, screenWidth / divisor, screenWidth
				/ (divisor + 2));
		// load the layout files with all the buttons

		// Numpad Buttons
		button0 = (Button) findViewById(R.id.btn0);
		button1 = (Button) findViewById(R.id.btn1);
		button4 = (Button) findViewById(R.id.btn4);
		button7 = (Button) findViewById(R.id.btn7);
		button2 = (Button) findViewById(R.id.btn2);
		button3 = (Button) findViewById(R.id.btn3);
		button5 = (Button) findViewById(R.id.btn5);
		button6 = (Button) findViewById(R.id.btn6);
		button8 = (Button) findViewById(R.id.btn8);
		button9 = (Button) findViewById(R.id.btn9);
		// Placed after all ten digit buttons are found, because it dereferences each one.
		updateButtonHeights();

		passwordField = (EditText) findViewById(R.id.editText1);
		passwordField
				.setMinimumHeight((int) (screenWidth * 0.75) / (divisor - 1));
		passwordField.setBackgroundColor(Color.WHITE);
		// Substring tests are independent, so a later matching colour overrides an earlier
		// background; White and Yellow also switch the title to black.
		if (!color.equals("")) {

			if (color.contains("White")) {
				rootLayout.setBackgroundColor(Color.WHITE);
				numpadFrame.setBackgroundColor(Color.WHITE);
				passwordField.setBackgroundColor(Color.GRAY);
				titleText.setTextColor(Color.BLACK);
			}
			if (color.contains("Red")) {
				rootLayout.setBackgroundColor(Color.RED);
				numpadFrame.setBackgroundColor(Color.RED);
			}
			if (color.contains("Blue")) {
				rootLayout.setBackgroundColor(Color.parseColor("#045CBA"));
				numpadFrame.setBackgroundColor(Color.parseColor("#045CBA"));
			}
			if (color.contains("Yellow")) {
				titleText.setTextColor(Color.BLACK);
				rootLayout.setBackgroundColor(Color.parseColor("#fde60f"));
				numpadFrame.setBackgroundColor(Color.parseColor("#fde60f"));
			}
			if (color.contains("Violet")) {
				rootLayout.setBackgroundColor(Color.parseColor("#7d51a0"));
				numpadFrame.setBackgroundColor(Color.parseColor("#7d51a0"));
			}
			if (color.contains("Green")) {
				rootLayout.setBackgroundColor(Color.parseColor("#1f9c10"));
				numpadFrame.setBackgroundColor(Color.parseColor("#1f9c10"));
			}
		}

		// No soft keyboard appears, so only the numpad and delete key change the field, and its
		// digits are shown masked.
		passwordField.setInputType(InputType.TYPE_NULL);
		passwordField
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
		passwordField.addTextChangedListener(this);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Backspace is simulated with a DEL key down event, which also fires
				// afterTextChanged.
				KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
						KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				passwordField.dispatchKeyEvent(event);
			}
		});

		forgotButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LockActivityforMain.this,
						ForgotPasswordActivity.class);
				startActivity(i);
			}
		});
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opening the home launcher in a new task leaves the user outside the app;
				// MainActivity is finished too, and a failure there is ignored.
				Intent startMain = new Intent(Intent.ACTION_MAIN);

				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				try {
					MainActivity.instance.finish();
				} catch (Exception e) {
				}
				finish();
			}
		});
	}

	/**
	 * The tag of the pressed view supplies the digit text appended to the field.
	 */
	public void button_click(View clickedButton) {
		String number = clickedButton.getTag().toString();
		passwordField.append(number);
	};

	private void loadSettings() {
		SharedPreferences savedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Empty-string defaults for PIN and colour, false for ads and capture.
		password = savedPrefs.getString("sppassword", "");
		showAds = savedPrefs.getBoolean("spshowads", false);
		color = savedPrefs.getString("spcolor", "");
		captureEnabled = savedPrefs.getBoolean(captureKey, false);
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
		// Back behaves like exit: home screen, finish MainActivity if possible, then finish this
		// screen.
		Intent startMain = new Intent(Intent.ACTION_MAIN);

		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		try {
			MainActivity.instance.finish();
		} catch (Exception e) {
		}
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only an exact match of the full field text closes the screen; partial or longer input
		// leaves it open.
		if (passwordField.getText().toString().contentEquals(password)) {
			finish();
		}
		if (passwordField.getText().toString().length() >= password.length()
				&& !passwordField.getText().toString().contentEquals(password)) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Every numpad key plus forgot and exit gets the same minimum height, 0.75*width/4: 1080px
	 * gives 810/4 = 202.
	 */
	public void updateButtonHeights() {
		button2.setMinHeight((int) (screenWidth * 0.75) / (divisor - 3));
		button4.setMinHeight((int) (screenWidth * 0.75) / (divisor - 3));
		button7.setMinHeight((int) (screenWidth * 0.75) / (divisor - 3));
		button0.setMinHeight((int) (screenWidth * 0.75) / (divisor - 3));
		button1.setMinHeight((int) (screenWidth * 0.75) / (divisor - 3));
		button3.setMinHeight((int) (screenWidth * 0.75) / (divisor - 3));
		button5.setMinHeight((int) (screenWidth * 0.75) / (divisor - 3));
		button6.setMinHeight((int) (screenWidth * 0.75) / (divisor - 3));
		button8.setMinHeight((int) (screenWidth * 0.75) / (divisor - 3));
		button9.setMinHeight((int) (screenWidth * 0.75) / (divisor - 3));
		forgotButton
				.setMinHeight((int) (screenWidth * 0.75) / (divisor - 3));
		exitButton.setMinHeight((int) (screenWidth * 0.75) / (divisor - 3));
	}

}
