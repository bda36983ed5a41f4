/*
 * Registers the device for GCM push messages on a background thread and keeps the registration id
 * and the notification deliverer in static fields. init stores the deliverer, checks Google Play
 * services, creates the GCM client once, registers with the sender id and hands the id to the
 * deliverer's handleRegistry. StaticController calls init at startup, and calls it again when a
 * connection returns while no GCM key is held.
 */
package com.evberex.controls;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evberex.NotificationDeliverer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class PushNotificationsController {
	private static GoogleCloudMessaging gcm;
	private static NotificationDeliverer notificationDeliverer;
	private static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static String regid;
	
	public static void setNotificationDeliverer(NotificationDeliverer notDel){
		notificationDeliverer = notDel;
	}
	
	public static NotificationDeliverer getNotificationDeliverer(){
		return notificationDeliverer;
	}
	
	/**
	 * Check if Google Play services is available on the device.
	 * 
	 * @param context Used to access system resources.
	 * @return boolean indicating if the service is available.
	 */
	private static boolean checkPlayServices(Context context) {
		boolean success = false;
		try{
			// Any exception from the availability check counts as unavailable, as does every
			// result code other than SUCCESS.
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	        if (resultCode == ConnectionResult.SUCCESS) {
	        	success = true;
	        }
		}catch(Exception e){
			success = false;
		}
		return success;
	}
	
	public static void init(final Context ctx, final NotificationDeliverer deliverer){
		new AsyncTask<Void, Void, String>() {
		    @Override
		    protected String doInBackground(Void... params) {
		    	// The deliverer is stored before the Play services check, so it is set even when
		    	// registration is skipped.
		    	setNotificationDeliverer(deliverer);
		        String msg = "";
		        try {
		        	if(!checkPlayServices(ctx)){
		        		return "Play Services not available";
		        	}
		        	
		        	if (gcm == null) {
		        		gcm = GoogleCloudMessaging.getInstance(ctx);
		        	}
		        	// This is a blocking network call, which is why it runs in doInBackground; it
		        	// runs again on every init call, not only the first.
		        	regid = gcm.register(SENDER_ID);
		        	deliverer.handleRegistry(regid);
		        	msg = "Device registered, registration ID=" + regid;
		        } catch (IOException ex) {
		        	msg = "Error :" + ex.getMessage();
		        }
		        return msg;
		    }

			@Override
		    protected void onPostExecute(String msg) {
		        // Runs on the main thread and logs success and failure messages alike at error
		        // level.
		        Log.e("GCM Registration", msg);
		    }
		}.execute(null, null, null);
	}
}
