/*
 * Robolectric tests for ForgotPasswordActivity and SetSecurityQuestionActivity. Both keep the
 * question, the answer and the spinner position in the default preferences. forgot stores the
 * question Pet?, the answer Rex and the password 2580, then opens the recovery screen with the
 * given intent, types an answer and presses the button. Covered: wrong and right answers, the
 * pattern case from the lock's forgot button, the screen with no question, saving a question with
 * an email copy, and exit.
 */
package com.mirenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Recovering the password, and setting the security question. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	static String dialogMessage() {
		// Reads the newest AlertDialog's message, where the recovered password is shown.
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	ForgotPasswordActivity forgot(Intent intent, String answer) {
		prefs.edit().putString("spsecretquestion", "Pet?").putString("spsecretanswer", "Rex")
				.putString("sppassword", "2580").commit();
		ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.etanswer)).setText(answer);
		screen.findViewById(R.id.btn_getpassword).performClick();
		return screen;
	}

	@Test
	public void rightAnswerShowsThePasswordAndAWrongOneIsRefused() {
		// Rox differs from the stored Rex by one letter and is refused with a toast, while the
		// question stays on screen.
		ForgotPasswordActivity screen = forgot(new Intent(), "Rox");
		assertEquals("Pet?", ((TextView) screen.findViewById(R.id.tvquestion)).getText().toString());
		assertEquals("Wrong! Who are you dude?", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.etanswer)).setText("Rex");
		screen.findViewById(R.id.btn_getpassword).performClick();
		// The password is shown in a dialog, not a toast.
		assertEquals("Your password is:2580", dialogMessage());
	}

	@Test
	public void forgotPatternOnTheLockScreenTurnsTheLockOffWithTheRightAnswer() {
		// Lock on and pattern set, so the recovery must undo both.
		prefs.edit().putBoolean("splockstatus", true).putBoolean("sppatternset", true).commit();
		LockPatternActivity compare = PatternTest.open(PatternTest.requested(PatternTest.lockFromService(), LockPatternActivity.d_3));
		Button forgotButton = (Button) PatternTest.part(compare, 3);
		assertEquals("Forgot pattern?", forgotButton.getText().toString());
		forgotButton.performClick();
		// Forgot leaves the compare screen open and starts ForgotPasswordActivity with
		// called_pattern true.
		assertFalse(compare.isFinishing());
		Intent started = shadowOf(compare).getNextStartedActivity();
		assertEquals(ForgotPasswordActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("called_pattern", false));

		// With called_pattern, the right answer shows no password. It turns off the lock and the
		// pattern, stops LockService, opens MainActivity and finishes.
		ForgotPasswordActivity screen = forgot(started, "Rex");
		assertFalse(prefs.getBoolean("splockstatus", true));
		assertFalse(prefs.getBoolean("sppatternset", true));
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withNoQuestionSetOnlyTheNoticeShows() {
		ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		// With no stored question, a notice takes its place, and the answer field and button are
		// hidden.
		assertTrue(((TextView) screen.findViewById(R.id.tvquestion)).getText().toString().startsWith("No recovery question"));
		assertEquals(View.GONE, screen.findViewById(R.id.etanswer).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_getpassword).getVisibility());
	}

	@Test
	public void savedQuestionAndAnswerOfferAnEmailBackup() {
		SetSecurityQuestionActivity screen = Robolectric.buildActivity(SetSecurityQuestionActivity.class).setup().get();
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("Answer can't be empty!", ShadowToast.getTextOfLatestToast());
		((Spinner) screen.findViewById(R.id.spSecretquestion)).setSelection(1);
		((EditText) screen.findViewById(R.id.etsecretanswer)).setText("Paris");
		// Spinner position 1 is saved both as its question text and as the index 1.
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("In which city were you born?", prefs.getString("spsecretquestion", ""));
		assertEquals(1, prefs.getInt("spsecretquestion_pos", 0));
		assertEquals("Paris", prefs.getString("spsecretanswer", ""));

		// The negative button of the follow-up dialog sends the email copy; the looper is idled so
		// the click's posted work runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The copy is a mailto SENDTO inside a chooser with the answer in its body, and the screen
		// then finishes.
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Answer: Paris"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void exitClearsTheQuestionAndAnswerOnlyWhileAdminIsOff() {
		prefs.edit().putString("spsecretquestion", "Pet?").putInt("spsecretquestion_pos", 2)
				.putString("spsecretanswer", "Rex").commit();
		ComponentName admin = new ComponentName(app, LockDeviceAdminReceiver.class);
		DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// While LockDeviceAdminReceiver is an active admin, exit leaves the saved answer in place.
		shadowOf(policy).setActiveAdmin(admin);
		Robolectric.buildActivity(SetSecurityQuestionActivity.class).setup().get().findViewById(R.id.btn_exit).performClick();
		assertEquals("Rex", prefs.getString("spsecretanswer", null));
		policy.removeActiveAdmin(admin);
		// Once the admin is removed, the screen preloads the saved answer. Exit then blanks the
		// question and answer and sets the position to 0.
		SetSecurityQuestionActivity screen = Robolectric.buildActivity(SetSecurityQuestionActivity.class).setup().get();
		assertEquals("Rex", ((EditText) screen.findViewById(R.id.etsecretanswer)).getText().toString());
		screen.findViewById(R.id.btn_exit).performClick();
		assertEquals("", prefs.getString("spsecretanswer", null));
		assertEquals("", prefs.getString("spsecretquestion", null));
		assertEquals(0, prefs.getInt("spsecretquestion_pos", 9));
		assertTrue(screen.isFinishing());
	}
}
