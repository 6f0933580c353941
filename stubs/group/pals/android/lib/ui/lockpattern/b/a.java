/*
 * Part of the replacement for the pattern-lock library (see LockPatternActivity): stores the
 * maximum number of tries and stealth mode in the library's own preferences.
 */
package group.pals.android.lib.ui.lockpattern.b;

import android.content.Context;

public class a {

	public static void a(Context context, int maxTries) {
		context.getSharedPreferences("lockpattern", Context.MODE_PRIVATE).edit()
				.putInt("maxtries", maxTries).commit();
	}

	public static void a(Context context, boolean stealthMode) {
		context.getSharedPreferences("lockpattern", Context.MODE_PRIVATE).edit()
				.putBoolean("stealth", stealthMode).commit();
	}
}
