/*
 * Location listener that stores each new fix in the application's static coordinates and, once a
 * GCM key is known, reports it to the web service and broadcasts it within the app. The key comes
 * from StaticController, which also creates this listener and registers it with the network and
 * GPS providers. Status and provider changes are ignored.
 */
package com.evberex.controls;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evberex.EvbeRexApplication;
import com.evberex.network.webservice.PlacediveWebServiceController;

public class GeoLocationListener implements LocationListener {
	
	private static String LOG_TAG = GeoLocationListener.class.getSimpleName();	
	private Context ctx;
	
	public GeoLocationListener(Context ctx){
		this.ctx = ctx;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// The static coordinates are updated even when no GCM key is set, so
		// StaticController.getLocation still sees the fix.
		EvbeRexApplication.CURRENT_LATITUDE = location.getLatitude();
		EvbeRexApplication.CURRENT_LONGITUDE = location.getLongitude();
		String lon = Double.toString(location.getLongitude());
		String lat = Double.toString(location.getLatitude());
		String alt = Double.toString(location.getAltitude());
		
		String gcmKey = StaticController.gcmKey;
		if(gcmKey !=null && gcmKey.length()>0){
			// Arguments go in the order longitude, latitude, altitude, each formatted by
			// Double.toString.
			PlacediveWebServiceController.getWebService().updateGeoLocation(lon , lat, alt,gcmKey);
			Log.d(LOG_TAG,lon + " : " + lat + " : " + alt);
		
			// A null context skips only the broadcast; the server update above has already been
			// sent.
			if(ctx!=null){
				// Receivers of "com.evberex.location" get latitude and longitude as strings from
				// Double.toString and must parse them.
				Intent intent = new Intent();
				intent.putExtra("latitude", lat);
				intent.putExtra("longitude", lon);
			    intent.setAction("com.evberex.location");
			    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
			}
		} else {
			Log.d(LOG_TAG, "not possible to update location, no gcm key available");
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

}
