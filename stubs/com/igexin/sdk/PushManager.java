/*
 * Stand-in for the Getui push SDK (not served by any registry here): called members only. It keeps
 * the application context; the push service itself is not rebuilt.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private Context _context;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		_context = context.getApplicationContext();
	}
}
