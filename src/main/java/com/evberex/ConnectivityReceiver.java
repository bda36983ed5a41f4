/*
 * Turns each connectivity broadcast into one boolean and passes it, with the receiver's context,
 * to StaticController.
 */
package com.evberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evberex.controls.StaticController;

/**
 * Tells StaticController when the connection comes and goes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the extra counts as connected, because the default false is negated.
		boolean hasInternet = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		StaticController.internetConnectionChanged(hasInternet, context);
	}
}
