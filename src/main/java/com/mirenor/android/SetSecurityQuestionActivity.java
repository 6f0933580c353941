/*
 * Screen where the user picks a recovery question from a spinner and types an answer, both kept in
 * the default shared preferences. onCreate restores the stored question position and answer. Save
 * writes the question text, its position and the answer, then shows a backup prompt; Exit may
 * clear them. SettingsActivity reads the stored answer to decide whether device admin can be
 * turned on.
 */
package com.mirenor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class SetSecurityQuestionActivity extends Activity{

	Button saveButton;
	Button exitButton;
	Spinner questionSpinner;
	EditText answerField;
	/**
	 * Spinner index restored on open; position 0 is used when nothing was saved.
	 */
	int savedQuestionPosition;
	String savedAnswer;
	String answerKey="spsecretanswer";
	String questionKey="spsecretquestion";
	String questionPositionKey="spsecretquestion_pos";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setsecurityquestion);
		
		exitButton=(Button)findViewById(R.id.btn_exit);
		saveButton=(Button)findViewById(R.id.btn_save);
		questionSpinner=(Spinner)findViewById(R.id.spSecretquestion);
		answerField=(EditText)findViewById(R.id.etsecretanswer);
		
		// Runs after the views are bound and before they are filled with the loaded values.
		loadPreferences();
		
		questionSpinner.setSelection(savedQuestionPosition);
		answerField.setText(savedAnswer);
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty answer is refused with a toast, so Save never stores a blank recovery
				// answer.
				if(!answerField.getText().toString().equals(""))
				{
					saveStringPreference(questionKey, questionSpinner.getSelectedItem().toString());
					saveIntPreference(questionPositionKey, questionSpinner.getSelectedItemPosition());
					saveStringPreference(answerKey, answerField.getText().toString());
					showBackupDialog();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Answer can't be empty!", Toast.LENGTH_SHORT).show();
				}
			}
		});
				
		// Exit clears the question and answer instead of keeping them, but not while the device
		// admin is active: SettingsActivity enables admin only with a recovery answer set, and
		// without it a forgotten lock could not be recovered.
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(
						new ComponentName(SetSecurityQuestionActivity.this, LockDeviceAdminReceiver.class))) {
					saveStringPreference(answerKey, "");
					saveStringPreference(questionKey, "");
					saveIntPreference(questionPositionKey, 0);
				}
				finish();
			}
		});
		
		// The listener does nothing; the selection is read only when Save or the email step runs.
		questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * commit writes synchronously, so the values are stored before the backup dialog or finish.
	 */
	private void saveIntPreference(String key,int value)
	{
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key,value);
		editor.commit();
	}
	
	private void saveStringPreference(String key,String value)
	{
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	private void loadPreferences() {
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		savedQuestionPosition=prefs.getInt(questionPositionKey, 0);
		savedAnswer=prefs.getString(answerKey,"");
	}
	
	/**
	 * The dialog cannot be dismissed with back or an outside tap, so the user must pick a button.
	 * Both buttons finish the activity, and the values were already saved before it opened.
	 */
	public void showBackupDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Please make a backup!");
		builder.setMessage("We strongly recommend you to send the answer to your own email, if you ever forget it. It's not possible to bypass the lock without it.").setCancelable(false)
				.setPositiveButton("No, thanks",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						})
				.setNegativeButton("Yes, open email",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sendAnswerByEmail();
								dialog.cancel();
								finish();
							}
						});
		builder.create().show();
	}
	
	/**
	 * Builds a mailto URI with an empty recipient. The subject is the app name, the body holds the
	 * selected question text and the typed answer, and a chooser lets the user pick the app.
	 */
	public void sendAnswerByEmail()
	{
		String message="Question: "+questionSpinner.getSelectedItem().toString()+"\n"+"Answer: "+answerField.getText().toString();
		Intent email = new Intent(Intent.ACTION_SENDTO,Uri.fromParts(
		        "mailto","", null));
		email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		email.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(email, "Send via"));
	}
	
}
