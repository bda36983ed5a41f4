package com.evberex;

import android.app.Application;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class EvbeRexApplication extends Application {

	// Last known position; 0.0 on both until the first fix
	public static Double CURRENT_LATITUDE = 0.0d;
	public static Double CURRENT_LONGITUDE = 0.0d;

	public static long MIN_GEOLOCATION_INTERVAL = 60 * 1000;
	public static float MIN_GEOLOCATION_DISTANCE = 10;

	// The system property evberex.backend (such as http://127.0.0.1:8080) replaces the scheme and
	// host of these addresses and of UploadDefinitions.UPLOAD_ENDPOINT.
	public static String SERVER_ADDRESS = backend("http://www.backend.example/placedive/mws");
	public static String ADMIN_ADDRESS = backend("https://backend.example/gunalert/admin");

	// The admin password that PlacediveWebService.goDebug sends, from the system property
	// evberex.debugPassword; the app holds none itself.
	public static String DEBUG_PASSWORD = System.getProperty("evberex.debugPassword");

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void sendGAEvent(String category, String action, String label) {
		EasyTracker.getInstance(appContext).send(MapBuilder.createEvent(category, action, label, null).build());
	}

	private static String backend(String address) {
		String host = System.getProperty("evberex.backend");
		return host == null ? address : address.replaceFirst("^https?://[^/]+", host);
	}
}
