/*
 * Places four alerts around a fixed position, opens the map logged in and checks the markers and
 * the camera. Three alerts are nearby: an open request, a shout and a request cancelled from its
 * own callback, one of each kind. The fourth is far away and is not expected on the map. The
 * refresh menu is expected to pick up an alert added afterwards.
 */
package com.evberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.evberex.activities.HomeActivity;
import com.evberex.network.parsers.GunaAlertParser;
import com.evberex.network.webservice.PlacediveWebService;
import com.evberex.network.webservice.PlacediveWebServiceController;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends Harness {

	@Test
	public void mapShowsOneMarkerPerNearbyAlertAndRefreshReloads() throws Exception {
		EvbeRexApplication.CURRENT_LATITUDE = 48.0;
		EvbeRexApplication.CURRENT_LONGITUDE = 11.0;
		final PlacediveWebService web = PlacediveWebServiceController.getWebService();
		web.newRequest("11.0", "48.0", "1.0", "help me", "0", null);
		web.newShout("11.001", "48.001", "watch out", null);
		web.newRequest("11.002", "48.0", "1.0", "safe now", "0",
				response -> web.cancelRequest(GunaAlertParser.parseGetHelp(response), null));
		web.newRequest("20.0", "10.0", "1.0", "far away", "0", null);
		// Waiting for the cancel makes sure all four alerts are on the backend before the map
		// loads.
		waitFor(() -> posted("cancel_request.php") == 1);

		HomeActivity activity = start(true, null);
		GoogleMap map = ((MapView) activity.findViewById(R.id.mapview)).getMap();
		waitFor(() -> map.markers.size() == 3);
		Set<Float> hues = new HashSet<Float>();
		for (Marker marker : map.markers) {
			hues.add(marker.icon.hue);
		}
		// Three distinct hues show that one marker of each kind, alert, shout and safe, is on the
		// map.
		assertEquals(3, hues.size());
		assertEquals(48.0, map.camera.target.latitude, 0);
		assertEquals(11.0, map.camera.target.longitude, 0);

		Marker marker = map.markers.get(0);
		// Returning true shows the click was handled; the info window then shows the marker's
		// title.
		assertTrue(map.onMarkerClickListener.onMarkerClick(marker));
		assertEquals(marker.getTitle(), ((TextView) map.infoWindow.findViewById(android.R.id.text1)).getText().toString());

		web.newShout("11.0", "48.002", "one more", null);
		// Five alerts on the backend means the new shout is stored, so the refresh has something
		// new to load.
		waitFor(() -> backend.alerts.size() == 5);
		shadowOf(activity).clickMenuItem(R.id.action_bar_refresh);
		waitFor(() -> map.markers.size() == 4);
	}
}
