/*
 * Opens the same private preferences file, "pref", for a context, either for reading or through a
 * new editor whose changes need commit or apply.
 */
package com.alvoria.jiaobiao;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE)
				.edit();
	}
}
