package com.evberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.evberex.activities.HomeActivity;
import com.evberex.controls.StaticController;
import com.evberex.fragments.MapFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Tests push, connectivity and location handling. push builds a GCM receive intent, checks that
 * the manifest routes it to GcmIntentService and runs that service. fix advances the clock by the
 * geolocation interval and feeds a GPS location to the shadow LocationManager. A valid alert must
 * become a marker plus a notification that reopens the app, and bad or foreign messages must add
 * nothing. The key must be fetched when the connection returns, and a fix must be posted and
 * centre the map once, only while a key exists.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends Harness {

	private static GoogleMap map(HomeActivity activity) {
		// null when map services are missing, as the second test expects.
		return ((MapView) activity.findViewById(R.id.mapview)).getMap();
	}

	/** Delivers a GCM message to the service that the manifest declares for it. */
	private static Bundle push(String action, String payload) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		intent.putExtra("action", action).putExtra("payload", payload);
		// Fails the test if the manifest does not route this action to the service.
		assertEquals(GcmIntentService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		// onHandleIntent is called directly, so the message is handled synchronously before the
		// looper is idled.
		Robolectric.buildIntentService(GcmIntentService.class, intent).create().get().onHandleIntent(intent);
		idle();
		return intent.getExtras();
	}

	/** A fix after the app's minimum interval. */
	private static Location fix(double lat, double lon) {
		// Moves the clock by 60 000 ms so the update is not held back by the app's minimum
		// interval.
		ShadowLooper.idleMainLooper(EvbeRexApplication.MIN_GEOLOCATION_INTERVAL, TimeUnit.MILLISECONDS);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		idle();
		return location;
	}

	@Test
	public void pushAlertReachesMapAndNotificationOpensIt() throws Exception {
		HomeActivity activity = start(true, null);
		waitFor(() -> StaticController.gcmKey.length() > 0);
		// One GAA alert at 40.5, -3.7; the map should show it with DESCR as the title and centre
		// on its latitude.
		String payload = "{REQID:'77', LATID:'40.5', LONGI:'-3.7', UNIX_TIME:'1700000000', TYPE:'GAA', DESCR:'Help!', IMG:''}";
		Bundle message = push(Constants.NOTIFICATION_GUNALERT, payload);

		GoogleMap map = map(activity);
		assertEquals(1, map.markers.size());
		assertEquals("Help!", map.markers.get(0).getTitle());
		assertEquals(40.5, map.camera.target.latitude, 0);

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		// The notification carries the message's own extras, so the opened app gets the same
		// payload.
		assertEquals(payload, open.getStringExtra("payload"));

		// Starting again with the notification's extras must show the alert without a new push.
		HomeActivity opened = start(true, open.getExtras());
		GoogleMap openedMap = map(opened);
		waitFor(() -> openedMap.markers.size() == 1);
		fix(41.0, 2.0);
		// A fix at 41.0, 2.0 on a map opened from the notification does not move the camera off
		// the alert's longitude.
		assertEquals(-3.7, openedMap.camera.target.longitude, 0);
	}

	@Test
	public void withoutMapServicesRefreshAndAlertsKeepTheScreen() {
		// The test double reports map services as missing, so no map is created.
		GooglePlayServicesUtil.status = ConnectionResult.SERVICE_MISSING;
		HomeActivity activity = start(true, null);
		assertNull(map(activity));
		shadowOf(activity).clickMenuItem(R.id.action_bar_refresh);
		push(Constants.NOTIFICATION_GUNALERT, "{REQID:'3', LATID:'1', LONGI:'1', UNIX_TIME:'1', TYPE:'GAA', DESCR:'', IMG:''}");
		// Refreshing and receiving an alert without a map leave the map fragment in place.
		assertTrue(activity.getCurrentFragment() instanceof MapFragment);
	}

	@Test
	public void otherActionOrBadPayloadAddsNothing() {
		HomeActivity activity = start(true, null);
		// The first message has a different action, the second is not JSON and the third lacks
		// every field but REQID; none may add a marker.
		push("other", "{REQID:'1', LATID:'1', LONGI:'1', UNIX_TIME:'1', TYPE:'GAA', DESCR:'', IMG:''}");
		push(Constants.NOTIFICATION_GUNALERT, "not json");
		push(Constants.NOTIFICATION_GUNALERT, "{REQID:'2'}");
		assertTrue(map(activity).markers.isEmpty());
	}

	@Test
	public void connectionBackWithoutKeyRegistersAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The app is never started here, so only the receiver can trigger registration; while
		// offline no key arrives.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		idle();
		Thread.sleep(300);
		assertEquals("", StaticController.gcmKey);

		// No extra means connected, which starts key registration.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> StaticController.gcmKey.length() > 0);
		String key = StaticController.gcmKey;
		// A second connected broadcast keeps the existing key, so registration is not repeated
		// once a key exists.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		Thread.sleep(300);
		assertEquals(key, StaticController.gcmKey);
	}

	@Test
	public void locationFixWithKeyReachesBackendAndCentresMapOnce() throws Exception {
		HomeActivity activity = start(true, null);
		waitFor(() -> StaticController.gcmKey.length() > 0);
		String key = StaticController.gcmKey;
		// With the key cleared, a fix still updates the stored position but is neither posted nor
		// used to centre the map.
		StaticController.gcmKey = "";
		fix(10.0, 20.0);
		assertEquals(10.0, EvbeRexApplication.CURRENT_LATITUDE, 0);
		Thread.sleep(300);
		assertEquals(0, posted("geolocation.php"));
		assertEquals(0.0, map(activity).camera.target.latitude, 0);

		StaticController.gcmKey = key;
		fix(11.0, 21.0);
		// With the key back, the next fix is posted once and centres the map on it.
		waitFor(() -> posted("geolocation.php") == 1);
		assertEquals(11.0, map(activity).camera.target.latitude, 0);
		fix(12.0, 22.0);
		assertEquals(12.0, EvbeRexApplication.CURRENT_LATITUDE, 0);
		// A further fix updates the stored position but leaves the camera where the first centring
		// put it.
		assertEquals(11.0, map(activity).camera.target.latitude, 0);
	}
}
