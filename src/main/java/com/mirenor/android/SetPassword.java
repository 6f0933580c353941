/*
 * Screen for choosing a numeric password on a keypad of digit buttons, which stores it as
 * sppassword with lock type number in the default shared preferences. onCreate loads saved
 * preferences first, then sizes the keypad from the screen width and applies a background color
 * theme. button_click appends digits, and the delete button removes them by sending a key event to
 * the field. The theme comes from spcolor, but while spcolcheck is false a default chosen from the
 * app name overrides it and is written back to spcolor.
 */
package com.mirenor.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SetPassword extends Activity{
	
	Button okButton;
	Button exitButton;
	Button deleteButton;
	Button button0,button1,button2,button3,button4,button5,button6,button7,button8,button9;
	EditText passwordField;
	TextView titleText;
	FrameLayout frameLayout;
	RelativeLayout mainLayout;
	/**
	 * Divisor for sizing from screen width: margins use it and it plus 2, the password field uses
	 * it minus 1, and the keypad buttons use it minus 3.
	 */
	int sizeDivisor=7;
	int screenWidth;
	String savedPassword,savedColor;
	String colorCheckKey="spcolcheck";
	String colorKey="spcolor";
	Boolean colorChecked=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.set_password);
		// Must run before the coloring block below, which calls equals on savedColor.
		loadPreferences();
		
		okButton=(Button)findViewById(R.id.btnok);
		exitButton=(Button)findViewById(R.id.btnexit);
		deleteButton=(Button)findViewById(R.id.delete);
		
		titleText=(TextView)findViewById(R.id.textView1);
		passwordField=(EditText)findViewById(R.id.editText1);
		mainLayout=(RelativeLayout)findViewById(R.id.RLMain);
		
		// With TYPE_NULL the field is not set up for typed text, so digits arrive through
		// button_click; the transformation masks them.
		passwordField.setInputType(InputType.TYPE_NULL);
		passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		frameLayout=(FrameLayout)findViewById(R.id.ff);
		
		// Worked example for a width of 1080 pixels: the side margins are 1080/7 = 154, the top is
		// 1080/9 + 32 = 152, and the bottom is 120.
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		//Margin are: left, top, right & bottom
		((ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams()).setMargins(screenWidth/sizeDivisor, screenWidth/(sizeDivisor+2)+32, screenWidth/sizeDivisor, screenWidth/(sizeDivisor+2));
		
		button0=(Button)findViewById(R.id.btn0);
		button1=(Button)findViewById(R.id.btn1);
		button4=(Button)findViewById(R.id.btn4);
		button7=(Button)findViewById(R.id.btn7);
		button2=(Button)findViewById(R.id.btn2);
		button3=(Button)findViewById(R.id.btn3);
		button5=(Button)findViewById(R.id.btn5);
		button6=(Button)findViewById(R.id.btn6);
		button8=(Button)findViewById(R.id.btn8);
		button9=(Button)findViewById(R.id.btn9);
		
		setButtonMinHeights();
		
		// The code casts 0.75 of the width to int before the integer division; for a width of 1080
		// that is 810 / 6 = 135.
		passwordField.setMinimumHeight((int) (screenWidth*0.75)/(sizeDivisor-1));
		
		//COLORING STARTS
		//Default selection
		passwordField.setBackgroundColor(Color.WHITE);
		// Each named color is tested with contains in turn, so a later match overrides an earlier
		// one; White and Yellow also darken the title text.
		if(!savedColor.equals(""))
		{
			if(savedColor.contains("White"))
			{
				mainLayout.setBackgroundColor(Color.WHITE);
				frameLayout.setBackgroundColor(Color.WHITE);
				passwordField.setBackgroundColor(Color.GRAY);
				titleText.setTextColor(Color.BLACK);
			}
			
			if(savedColor.contains("Red"))
			{
				mainLayout.setBackgroundColor(Color.RED);
				frameLayout.setBackgroundColor(Color.RED);
			}
			
			if(savedColor.contains("Blue"))
			{
				mainLayout.setBackgroundColor(Color.parseColor("#045CBA"));
				frameLayout.setBackgroundColor(Color.parseColor("#045CBA"));
			}
			
			if(savedColor.contains("Yellow"))
			{
				titleText.setTextColor(Color.BLACK);
				mainLayout.setBackgroundColor(Color.parseColor("#fde60f"));
				frameLayout.setBackgroundColor(Color.parseColor("#fde60f"));
			}
			if(savedColor.contains("Violet"))
			{
				mainLayout.setBackgroundColor(Color.parseColor("#7d51a0"));
				frameLayout.setBackgroundColor(Color.parseColor("#7d51a0"));
			}
			if(savedColor.contains("Green"))
			{
				mainLayout.setBackgroundColor(Color.parseColor("#1f9c10"));
				frameLayout.setBackgroundColor(Color.parseColor("#1f9c10"));
			}
		}
		//Do default coloring only if the theme is not user defined
		if(!colorChecked)
		{
			// Only the first matching substring of the lower-cased app name applies, and it saves
			// its color to spcolor. If none matches, the colors set above stay.
			String appName=getString(R.string.app_name).toLowerCase();
			if(appName.contains("viber"))
			{
				savePreference(colorKey, "Violet");
				mainLayout.setBackgroundColor(Color.parseColor("#7d51a0"));
				frameLayout.setBackgroundColor(Color.parseColor("#7d51a0"));
			}
			else if(appName.contains("whatsapp"))
			{
				savePreference(colorKey, "Green");
				mainLayout.setBackgroundColor(Color.parseColor("#1f9c10"));
				frameLayout.setBackgroundColor(Color.parseColor("#1f9c10"));
			}
			else if(appName.contains("message")||appName.contains("gallery"))
			{
				savePreference(colorKey, "Blue");
				mainLayout.setBackgroundColor(Color.parseColor("#045CBA"));
				frameLayout.setBackgroundColor(Color.parseColor("#045CBA"));
			}
			else if(appName.contains("bbm"))
			{
				savePreference(colorKey, "White");
				mainLayout.setBackgroundColor(Color.WHITE);
				frameLayout.setBackgroundColor(Color.WHITE);
				passwordField.setBackgroundColor(Color.GRAY);
				titleText.setTextColor(Color.BLACK);
			}
		}
		//COLORING ENDS
		
		titleText.setText("Set Password");
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A DEL key-down sent to the field deletes the character before its cursor, as a
				// keyboard backspace would.
				KeyEvent event=new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD|KeyEvent.FLAG_KEEP_TOUCH_MODE);
				passwordField.dispatchKeyEvent(event);
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// An empty field shows a toast and keeps the screen open. Otherwise the password
				// and lock type number are committed before finish.
				if(!(passwordField.getText().toString().contentEquals("")))
				{
					savePreference("sppassword", passwordField.getText().toString());
					savePreference("splocktype", "number");
					finish();
				}
				else
				{
					showToast("Password can't be empty!");
				}
			}
		});
		
		exitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	void showToast(String str)
	{
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Appends the clicked view's tag as text, so each digit button needs its digit as a tag; a
	 * null tag throws NullPointerException here.
	 */
	public void button_click(View view)
	{
		String txt=view.getTag().toString();
		passwordField.append(txt);
	}
	
	/**
	 * commit writes synchronously, so the value is stored before finish runs in the OK handler.
	 */
	private void savePreference(String key,String value)
	{
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	private void loadPreferences()
	{
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Missing values default to no user color choice and to empty strings for the password and
		// the color.
		colorChecked=prefs.getBoolean(colorCheckKey, false);
		savedPassword=prefs.getString("sppassword", "");
		savedColor=prefs.getString(colorKey, "");
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Back closes the screen like the exit button and does not save the field.
	 */
	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	/**
	 * Every button gets the same minimum height, (int)(width * 0.75) / 4; for a width of 1080 that
	 * is 810 / 4 = 202 pixels.
	 */
	public void setButtonMinHeights()
	{
		button1.setMinHeight((int) (screenWidth*0.75)/(sizeDivisor-3));
		button4.setMinHeight((int) (screenWidth*0.75)/(sizeDivisor-3));
		button7.setMinHeight((int) (screenWidth*0.75)/(sizeDivisor-3));
		button0.setMinHeight((int) (screenWidth*0.75)/(sizeDivisor-3));
		
		button2.setMinHeight((int) (screenWidth*0.75)/(sizeDivisor-3));
		button3.setMinHeight((int) (screenWidth*0.75)/(sizeDivisor-3));
		button5.setMinHeight((int) (screenWidth*0.75)/(sizeDivisor-3));
		button6.setMinHeight((int) (screenWidth*0.75)/(sizeDivisor-3));
		
		button8.setMinHeight((int) (screenWidth*0.75)/(sizeDivisor-3));
		button9.setMinHeight((int) (screenWidth*0.75)/(sizeDivisor-3));
		okButton.setMinHeight((int) (screenWidth*0.75)/(sizeDivisor-3));
		exitButton.setMinHeight((int) (screenWidth*0.75)/(sizeDivisor-3));
	}
	
}
