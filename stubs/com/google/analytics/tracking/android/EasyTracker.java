/* Stand-in for the Google Analytics client: each hit is logged instead of sent. */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void send(Map<String, String> hit) {
		Log.i("EasyTracker", hit.toString());
	}
}
