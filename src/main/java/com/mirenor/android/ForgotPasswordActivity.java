/*
 * Lets the user recover access by answering the stored security question. loadSettings reads the
 * question, answer and password from default shared preferences before any view is filled in. An
 * empty stored answer hides the input and both buttons, leaving only the question text. A correct
 * answer either shows the stored password in a dialog or, when started with the "called_pattern"
 * extra, turns the lock off, stops LockService and opens MainActivity with a
 * "pattern_forgot_direct" flag.
 */
package com.mirenor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ForgotPasswordActivity extends Activity {
	Button exitButton,answerButton;
	EditText answerField;
	TextView questionView,answerHintView;
	/**
	 * Preference keys; they must match the keys the values are stored under, or loadSettings falls
	 * back to its defaults.
	 */
	String answerKey = "spsecretanswer",questionKey="spsecretquestion",passwordKey="sppassword";
	String secretAnswer = "",password="",secretQuestion="";
	boolean calledFromPattern = false;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);
		
		exitButton = (Button)findViewById(R.id.btn_exit);
		answerButton = (Button)findViewById(R.id.btn_getpassword);
		answerField = (EditText)findViewById(R.id.etanswer);
		questionView = (TextView)findViewById(R.id.tvquestion);
		answerHintView = (TextView)findViewById(R.id.tventeranswer);
		
		loadSettings();
		// The try block also covers an intent without extras: the exception is printed and
		// calledFromPattern keeps its false default.
		try {
			Intent i = getIntent();
			if (i != null) {
				calledFromPattern = i.getExtras().getBoolean("called_pattern");
			} else {
				calledFromPattern = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(calledFromPattern){
			answerButton.setText("Reset Pattern Lock");
		}
		// An empty answer means no security question is set, so there is nothing to check against
		// and the answer controls are hidden.
		if(!secretAnswer.equals("")){
			questionView.setText(secretQuestion);
		}
		else{
			answerField.setVisibility(View.GONE);
			exitButton.setVisibility(View.GONE);
			answerButton.setVisibility(View.GONE);
			answerHintView.setVisibility(View.GONE);
			questionView.setPadding(5, 5, 5, 15);
		}
		
		answerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comparison is exact and case-sensitive, so "Paris" does not match a stored
				// "paris"; an empty stored answer is refused below even when the field is empty
				// too.
				boolean isright = answerField.getText().toString().equals(secretAnswer);
				
				if(!secretAnswer.equals("") & isright){
					if(calledFromPattern){

						// The lock flag is cleared before the service stops, so BootService will
						// not start LockService again after a reboot.
						saveBooleanPreference("splockstatus", false);
						stopService(new Intent(ForgotPasswordActivity.this,LockService.class));
						
						Intent newIntent = new Intent(ForgotPasswordActivity.this,MainActivity.class);
						startActivity(newIntent.putExtra("pattern_forgot_direct", true));
						saveBooleanPreference("sppatternset", false);
						
						finish();
					}
					else{
						showCorrectAnswerDialog();
					}
				}else{
					Toast.makeText(getApplicationContext(), "Wrong! Who are you dude?", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

	}

	void showCorrectAnswerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// set title
		builder.setTitle("Correct Answer!");

		// set dialog message
		builder.setMessage("Your password is:" + password)
				.setCancelable(false)
				
				.setNegativeButton("Okay, got it!",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = builder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * commit() writes synchronously, so the value is stored before the caller goes on to finish
	 * the activity.
	 */
	private void saveBooleanPreference(String key, Boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private void loadSettings() {
		SharedPreferences savedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Defaults when nothing is stored: a placeholder question text, an empty answer (which
		// hides the answer controls) and a fixed fallback password.
		secretQuestion = savedPrefs.getString(questionKey, "Security Question Not Set!");
		secretAnswer = savedPrefs.getString(answerKey, "");
		password = savedPrefs.getString(passwordKey, "12348579");
	}
}
