/*
 * Process-wide static state and startup for push registration, location tracking and login. init
 * starts GCM registration and location updates. The login token and the GCM key arrive separately
 * through setToken and setGcmKey, and whichever arrives second triggers a one-time authentication
 * with the web service. isLoggedIn reads only the token, and BaseActivity uses it to send
 * navigation to the login screen. Location reads fall back from the application's stored
 * coordinates to the providers' last known fix.
 */
package com.evberex.controls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evberex.EvbeRexApplication;
import com.evberex.GcmIntentService;
import com.evberex.R;
import com.evberex.network.webservice.PlacediveWebServiceController;
import com.evberex.notifications.NotificationHandler;
import com.evberex.notifications.PlacediveNotificationDeliverer;
import com.google.android.gms.maps.model.LatLng;

public class StaticController {
	static PlacediveNotificationDeliverer pushDeliverer;
	static GcmIntentService gcm;

	static GeoLocationListener geoHandler;

	static String email = "user@mail.example";
	/**
	 * Set on the first auth call and never reset, so at most one auth request is sent per process.
	 */
	private static boolean hasSentAuth = false;

	public static String token = "";
	/**
	 * Empty means no GCM key yet; GeoLocationListener and internetConnectionChanged both check for
	 * this.
	 */
	public static String gcmKey = "";

	public static void init(final Context ctx, final Activity refActivity) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				// This starts its own background task, so registration runs apart from the
				// location setup.
				PushNotificationsController.init(ctx, getPushDeliverer());
				StaticController.initGeolocation(ctx, refActivity);
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	public static void initGeolocation(final Context ctx, Activity refActivity) {
		// Updates are requested on the UI thread because requestLocationUpdates with a listener
		// needs a thread with a Looper, and the callbacks arrive on that thread.
		refActivity.runOnUiThread(new Runnable() {
			public void run() {
				LocationManager locMan = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

				geoHandler = new GeoLocationListener(ctx);

				// Each provider is registered only if the device has it; when both are present,
				// the same listener gets updates from each.
				if (locMan.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
					locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, EvbeRexApplication.MIN_GEOLOCATION_INTERVAL, EvbeRexApplication.MIN_GEOLOCATION_DISTANCE, geoHandler);
				}
				if (locMan.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
					locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, EvbeRexApplication.MIN_GEOLOCATION_INTERVAL, EvbeRexApplication.MIN_GEOLOCATION_DISTANCE, geoHandler);
				}

				// Seeds the static coordinates from the last network fix, or from the GPS fix if
				// there is none, so getLocation has a value before the first update.
				Location cachedLocation = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (cachedLocation == null) {
					cachedLocation = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}

				if (cachedLocation != null) {
					EvbeRexApplication.CURRENT_LATITUDE = cachedLocation.getLatitude();
					EvbeRexApplication.CURRENT_LONGITUDE = cachedLocation.getLongitude();
				}

			}
		});
	}

	public static LatLng getLocation() {
		// A value of exactly 0.0 for both is read as no fix yet. In that case a last known fix is
		// returned without being stored, and if there is none the result is (0, 0).
		if (EvbeRexApplication.CURRENT_LATITUDE == 0.0d && EvbeRexApplication.CURRENT_LONGITUDE == 0.0d) {
			Location location = getCachedLocation();

			if (location != null) {
				return new LatLng(location.getLatitude(), location.getLongitude());
			}
		}
		return new LatLng(EvbeRexApplication.CURRENT_LATITUDE, EvbeRexApplication.CURRENT_LONGITUDE);
	}

	private static Location getCachedLocation() {
		// Uses the application context, so no activity is needed; the network fix is preferred
		// over GPS.
		LocationManager locMan = (LocationManager) EvbeRexApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);

		Location cachedLocation = null;

		if (locMan != null) {
			cachedLocation = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (cachedLocation == null) {
				cachedLocation = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		}
		return cachedLocation;
	}

	public static void registerNotification(String notificationType, NotificationHandler handler) {
		StaticController.getPushDeliverer().registerNotification(notificationType, handler);
	}

	public static String getEmail() {
		return email;
	}

	public static String getGoogleToken() {
		return token;
	}

	/**
	 * Unlike setToken, this never triggers auth, even when a GCM key is set.
	 */
	public static void setGoogleToken(String token_) {
		token = token_;
	}

	public static void setEmail(String paramMail) {
		email = paramMail;
	}

	public static boolean isLoggedIn() {
		// Logged in means a non-empty token, set through either setToken or setGoogleToken.
		return !(token.equals(""));
	}

	public static PlacediveNotificationDeliverer getPushDeliverer() {
		if (pushDeliverer == null)
			pushDeliverer = new PlacediveNotificationDeliverer();
		return pushDeliverer;
	}

	/**
	 * Synchronized together with setGcmKey, so whichever of the two runs second always sees the
	 * other value and calls auth.
	 */
	public static synchronized void setToken(String token) {
		StaticController.token = token;
		if (gcmKey.length() > 0)
			auth();
	}

	public static synchronized void setGcmKey(String gcmKey) {
		StaticController.gcmKey = gcmKey;
		if (token.length() > 0)
			auth();
	}

	// Authenticates once both the login token and the GCM key are known
	private static void auth() {
		if (!hasSentAuth) {
			hasSentAuth = true;
			Log.d("StaticController", "gcmkey= " + gcmKey);
			
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(EvbeRexApplication.getAppContext());
			// Privacy defaults to on when the setting was never saved; the web service gets the
			// inverse, so by default false is sent.
			boolean isPrivate = sharedPref.getBoolean(EvbeRexApplication.getAppContext().getString(R.string.settings_key_privacy), true);
			
			// Sends the token with an empty first argument and no callback, then registers the GCM
			// key.
			PlacediveWebServiceController.getWebService().auth("", token, !isPrivate, null);
			PlacediveWebServiceController.getWebService().registerGcmKey(gcmKey);
		}
	}

	public static void internetConnectionChanged(boolean hasInternet, Context ctx) {
		// Retries GCM registration only while no key has been received and a connection is
		// present.
		if (gcmKey.length() == 0 && hasInternet) {
			PushNotificationsController.init(ctx, getPushDeliverer());
		}
	}
}
