/*
 * Replacement for the pattern-lock library that the app was built against, which is not served
 * under these names. It keeps the callers' short names: action c_3 creates a pattern (drawn twice,
 * saved when auto-save is on), action d_3 compares a drawn pattern with the saved one, and once
 * the tries reach the maximum it returns result code 2 with the last pattern in extra h_2. An
 * Intent under extra e_3 gives the compare screen a "Forgot pattern?" button that starts it. The
 * settings that b.a and b.c store live in the preferences file "lockpattern".
 */
package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LockPatternActivity extends Activity {

	public static final String c_3 = "group.pals.android.lib.ui.lockpattern.CREATE_PATTERN";
	public static final String d_3 = "group.pals.android.lib.ui.lockpattern.COMPARE_PATTERN";
	public static final String h_2 = "group.pals.android.lib.ui.lockpattern.PATTERN";
	public static final String e_3 = "group.pals.android.lib.ui.lockpattern.FORGOT_PATTERN_INTENT";

	private static final int MIN_DOTS = 4;

	private SharedPreferences prefs;
	private boolean creating;
	private String firstPattern;
	private int tries;
	private TextView infoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("lockpattern", MODE_PRIVATE);
		creating = c_3.equals(getIntent().getAction());

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(38, 50, 56));
		infoText = new TextView(this);
		infoText.setTextColor(Color.WHITE);
		infoText.setTextSize(18);
		infoText.setPadding(24, 24, 24, 24);
		infoText.setText(creating ? "Draw an unlock pattern" : "Draw your pattern to unlock");
		root.addView(infoText);
		root.addView(new PatternView(this, prefs.getBoolean("stealth", false)),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button cancelButton = new Button(this);
		cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		root.addView(cancelButton);
		final Intent forgotIntent = getIntent().getParcelableExtra(e_3);
		if (!creating && forgotIntent != null) {
			Button forgotButton = new Button(this);
			forgotButton.setText("Forgot pattern?");
			forgotButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(forgotIntent);
				}
			});
			root.addView(forgotButton);
		}
		setContentView(root);
	}

	/**
	 * Called with the dots of one stroke, numbered 1 to 9 row by row, in drawing order.
	 */
	void onPatternDrawn(String pattern) {
		if (creating) {
			if (pattern.length() < MIN_DOTS) {
				firstPattern = null;
				infoText.setText("Connect at least " + MIN_DOTS + " dots, try again");
			} else if (firstPattern == null) {
				firstPattern = pattern;
				infoText.setText("Draw the pattern again to confirm");
			} else if (firstPattern.equals(pattern)) {
				if (prefs.getBoolean("autosave", false))
					prefs.edit().putString("pattern", pattern).commit();
				setResult(RESULT_OK);
				finish();
			} else {
				firstPattern = null;
				infoText.setText("The patterns do not match, draw a new one");
			}
		} else if (pattern.equals(prefs.getString("pattern", null))) {
			setResult(RESULT_OK);
			finish();
		} else if (++tries >= prefs.getInt("maxtries", 5)) {
			setResult(2, new Intent().putExtra(h_2, pattern));
			finish();
		} else {
			infoText.setText("Wrong pattern, try again");
		}
	}

	/**
	 * A 3x3 grid of dots; a stroke joins each dot it passes over. In stealth mode the dots that
	 * were joined and the path between them are not shown.
	 */
	private class PatternView extends View {
		private final boolean stealth;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private StringBuilder stroke = new StringBuilder();
		private float lastX, lastY;

		PatternView(Context context, boolean stealth) {
			super(context);
			this.stealth = stealth;
			paint.setStrokeWidth(8);
		}

		private float centerX(int dot) {
			return (dot % 3 + 0.5f) * getWidth() / 3;
		}

		private float centerY(int dot) {
			return (dot / 3 + 0.5f) * getHeight() / 3;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			lastX = event.getX();
			lastY = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				stroke = new StringBuilder();
			int column = (int) (lastX * 3 / getWidth()), row = (int) (lastY * 3 / getHeight());
			if (column >= 0 && column < 3 && row >= 0 && row < 3) {
				int dot = row * 3 + column;
				float radius = Math.min(getWidth(), getHeight()) / 8f;
				String number = String.valueOf(dot + 1);
				if (Math.hypot(lastX - centerX(dot), lastY - centerY(dot)) < radius
						&& stroke.indexOf(number) < 0)
					stroke.append(number);
			}
			if (event.getAction() == MotionEvent.ACTION_UP && stroke.length() > 0) {
				String pattern = stroke.toString();
				stroke = new StringBuilder();
				onPatternDrawn(pattern);
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float radius = Math.min(getWidth(), getHeight()) / 16f;
			for (int dot = 0; dot < 9; dot++) {
				boolean joined = !stealth && stroke.indexOf(String.valueOf(dot + 1)) >= 0;
				paint.setColor(joined ? Color.CYAN : Color.LTGRAY);
				canvas.drawCircle(centerX(dot), centerY(dot), radius, paint);
			}
			if (stealth)
				return;
			paint.setColor(Color.CYAN);
			for (int i = 0; i < stroke.length(); i++) {
				int from = stroke.charAt(i) - '1';
				float toX = i + 1 < stroke.length() ? centerX(stroke.charAt(i + 1) - '1') : lastX;
				float toY = i + 1 < stroke.length() ? centerY(stroke.charAt(i + 1) - '1') : lastY;
				canvas.drawLine(centerX(from), centerY(from), toX, toY, paint);
			}
		}
	}
}
