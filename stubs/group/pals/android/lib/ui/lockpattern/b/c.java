/*
 * Part of the replacement for the pattern-lock library (see LockPatternActivity): stores whether
 * a created pattern is saved in the library's own preferences.
 */
package group.pals.android.lib.ui.lockpattern.b;

import android.content.Context;

public class c {

	public static void a(Context context, boolean autoSave) {
		context.getSharedPreferences("lockpattern", Context.MODE_PRIVATE).edit()
				.putBoolean("autosave", autoSave).commit();
	}
}
