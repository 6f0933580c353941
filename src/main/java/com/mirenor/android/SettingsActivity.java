/*
 * Preference screen for the lock settings, sharing the default shared preferences with SetPassword
 * and SetSecurityQuestionActivity. It shows either the color option or the hide-pattern option,
 * depending on the stored lock type, and adds a footer button that opens the recovery question
 * screen. The prevent-uninstall checkbox turns device admin on or off, but admin is requested only
 * after a recovery answer exists; otherwise dialogs lead the user to set one. onCreate and
 * onActivityResult keep the checkbox matched to the actual admin state.
 */
package com.mirenor.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class SettingsActivity extends PreferenceActivity
{
	CheckBoxPreference notificationPref;
	CheckBoxPreference preventUninstallPref;
	CheckBoxPreference hidePatternPref;
	ListPreference delayPref;
	ListPreference lockTypePref;
	ListPreference colorPref;
	/**
	 * Refreshed by loadPreferences; lockType falls back to number when no type was stored.
	 */
	String savedAnswer,lockType;
	DevicePolicyManager devicePolicyManager;
	ComponentName adminComponent;
	PreferenceCategory category;
	
	String shownotiKey="spshownoti";
	String preventUninstallKey="sppreventuninstall";
	String delayKey="spdelay_time";
	String secretAnswerKey="spsecretanswer";
	String captureKey="spcapture";
	String lockTypeKey="splocktype";
	String patternBgKey="sppatternbg";
	String hidePatternKey="sphidepattern";
	String colorKey="spcolor";
	String categoryKey="spcatgen";
	String colorCheckKey="spcolcheck";
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.activity_settings);
		
		notificationPref=(CheckBoxPreference) findPreference(shownotiKey);
		preventUninstallPref=(CheckBoxPreference) findPreference(preventUninstallKey);
		delayPref=(ListPreference) findPreference(delayKey);
		lockTypePref=(ListPreference) findPreference(lockTypeKey);
		colorPref=(ListPreference) findPreference(colorKey);
		hidePatternPref=(CheckBoxPreference) findPreference(hidePatternKey);
		category=(PreferenceCategory)findPreference(categoryKey);
		
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent=new ComponentName(this, LockDeviceAdminReceiver.class);
		// The checkbox mirrors the live admin state rather than its stored value.
		if(devicePolicyManager.isAdminActive(adminComponent))
		{
			preventUninstallPref.setChecked(true);
		}
		else
		{
			preventUninstallPref.setChecked(false);
		}
		loadPreferences();
		
		// Number locks hide the pattern option, and any other type hides the color option;
		// onResume repeats this on each return.
		if(lockType.equals("number"))
		{	category.removePreference(hidePatternPref);  }
		else
		{	category.removePreference(colorPref);  }
		
		
		// The footer button is added to the preference list in code rather than from the XML
		// resource.
		ListView list=this.getListView();
		Button button = new Button(this);
		
        button.setBackgroundResource(R.drawable.btn_blue_states);
        button.setTextColor(Color.WHITE);
        button.setText("Password recovery options");
        list.addFooterView(button);
         
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, SetSecurityQuestionActivity.class));
			}
		});
		
		lockTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			// Switching type clears the stored password and the pattern flag, then restarts this
			// screen so the matching options show. Returning true lets the new type be stored.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				savePreference("sppassword", "");
				saveBooleanPreference("sppatternset", false);
				startActivity(new Intent(SettingsActivity.this, SettingsActivity.class));
				finish();
				return true;
			}
		});
		
		//So, that if any color is changed its other properties does not get override
		colorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			// Marks the theme as user-chosen, so SetPassword stops replacing spcolor with its
			// app-name default.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				saveBooleanPreference(colorCheckKey, true);
				return true;
			}
		});
		
		hidePatternPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The checkbox has already toggled by the time this listener runs, so isChecked is
				// the new state. Returning false leaves default click handling in place.
				if(hidePatternPref.isChecked())
					group.pals.android.lib.ui.lockpattern.b.a.a(getApplicationContext(), true);
				else
					group.pals.android.lib.ui.lockpattern.b.a.a(getApplicationContext(), false);
				return false;
			}
		});
		
		preventUninstallPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				// Reloads first, so an answer saved in SetSecurityQuestionActivity since onCreate
				// is seen.
				loadPreferences();
				// Without an answer the tick is undone and dialogs lead to setting one; on
				// Lollipop and later an explanation dialog comes first.
				if(savedAnswer.equals(""))
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						showUninstallDialog();
					}
					else
					{
						showSecuritySetDialog();
					}
					preventUninstallPref.setChecked(false);
				}
				else
				{
					// Checked starts the system add-admin request, whose result returns to
					// onActivityResult under request code 47. Unchecked removes admin at once.
					if(preventUninstallPref.isChecked())
					{
						Intent intent=new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
				        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,"Intruders can't bypass the lock by uninstalling");
				        startActivityForResult(intent, 47);
					}
					else
					{
						devicePolicyManager.removeActiveAdmin(adminComponent);
					}
				}
				return false;
			}
		});
	}
	
	void showUninstallDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Uninstall Security");
		builder.setMessage("To prevent uninstall of application, app will be made DeviceAdmin & Settings will be locked.").setCancelable(false)
				.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								showSecuritySetDialog();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}
	
	void showSecuritySetDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Security question not set!");
		builder.setMessage("To use this feature, you need to set the password recovery option in case if you forget/lost the password.").setCancelable(false)
				.setPositiveButton("Set now",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(SettingsActivity.this,SetSecurityQuestionActivity.class));
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}
	
	@SuppressLint("CommitPrefEdits")
	private void savePreference(String key,String value)
	{
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	@SuppressLint("CommitPrefEdits")
	private void saveBooleanPreference(String key,Boolean value)
	{
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private void loadPreferences() {
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The answer defaults to empty, which the prevent-uninstall handler treats as no recovery
		// option set.
		savedAnswer=prefs.getString(secretAnswerKey,"");
		lockType=prefs.getString(lockTypeKey, "number");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		loadPreferences();
		// Swaps which option is in the category, because the lock type may have changed while
		// another screen was on top.
		if(lockType.equals("number"))
		{	
			category.removePreference(hidePatternPref);
			category.addPreference(colorPref);
		}
		else
		{	
			category.removePreference(colorPref);  
			category.addPreference(hidePatternPref);
		}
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Whatever the user chose in the admin request, the checkbox is reset to the real
			// admin state.
			case 47:
			try
			{
				if (devicePolicyManager.isAdminActive(adminComponent))
				{
					preventUninstallPref.setChecked(true);
				}
				else
				{
					preventUninstallPref.setChecked(false);
				}
			} catch (Exception e)
			{
			}
		}
	}
	
}
