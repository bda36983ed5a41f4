/*
 * Builds form-encoded requests for the app server's PHP scripts and sends them through the
 * inherited asynchronous post. Most calls first attach the stored credentials from
 * StaticController, then add their own fields. Calls that pass no handler fire and forget. goDebug
 * targets the admin address instead of the server address, and uploadFootage starts a chunked file
 * upload whose credentials travel as query parameters of each chunk.
 */
package com.evberex.network.webservice;

import android.os.Environment;
import android.util.Log;

import com.evberex.EvbeRexApplication;
import com.evberex.controls.StaticController;
import com.evberex.controls.UploadEventHandler;
import com.evberex.network.fileupload.UploadFileManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class PlacediveWebService extends GenericWebService {
	
	private static String LOG_TAG = "PlacediveWebService";

	public PlacediveWebService() {
		super(EvbeRexApplication.SERVER_ADDRESS);
	}

	/**
	 * List form, used for form-encoded POST bodies.
	 */
	private void attachAutenticationCredentials(ArrayList<BasicNameValuePair> payload) {
		payload.add(getPair("email", StaticController.token));
		payload.add(getPair("token", StaticController.getGoogleToken()));
	}
	
	/**
	 * Map form, used by uploadFootage, where the pairs become URL query variables of every chunk
	 * request.
	 */
	private void attachAutenticationCredentials(HashMap<String, String> payload) {
		payload.put("email", StaticController.token);
		payload.put("token", StaticController.getGoogleToken());
	}

	/**
	 * Unlike autentify, builds the credentials from the passed token instead of the stored one;
	 * private is sent as the text true or false.
	 */
	public void auth(String email, String token, boolean isPrivate, IWebHandler handler) {
		ArrayList<BasicNameValuePair> payload = new ArrayList<BasicNameValuePair>();
		payload.add(getPair("email", token));
		payload.add(getPair("token", token));
		payload.add(getPair("private", String.valueOf(isPrivate)));
		Log.d(LOG_TAG, "private:" + String.valueOf(isPrivate));
		post("autentify.php", payload, handler);
	}

	/**
	 * Posts to the same script as auth, but with the stored credentials.
	 */
	public void autentify(IWebHandler hnd) {
		ArrayList<BasicNameValuePair> payload = new ArrayList<BasicNameValuePair>();
		attachAutenticationCredentials(payload);
		post("autentify.php", payload, hnd);
	}

	/**
	 * No handler is passed, so the reply and any error are dropped.
	 */
	public void registerGcmKey(String key) {
		ArrayList<BasicNameValuePair> payload = new ArrayList<BasicNameValuePair>();
		attachAutenticationCredentials(payload);
		payload.add(getPair("key", key));
		post("gcmkey.php", payload, null);
	}

	/**
	 * Fire and forget, like registerGcmKey; coordinates are sent as the caller formatted them.
	 */
	public void updateGeoLocation(String gpsLon, String gpsLat, String gpsAlt, String gcmKey) {
		ArrayList<BasicNameValuePair> payload = new ArrayList<BasicNameValuePair>();
		attachAutenticationCredentials(payload);
		payload.add(getPair("gpsLon", gpsLon));
		payload.add(getPair("gpsLat", gpsLat));
		payload.add(getPair("gpsAlt", gpsAlt));
		payload.add(getPair("gcm_key", gcmKey));
		post("geolocation.php", payload, null);
	}

	/**
	 * Coordinates are sent through Double.toString, so 51.5074 becomes "51.5074"; a null argument
	 * throws before anything is sent.
	 */
	public void getHistory(Double gpsLon, Double gpsLat, IWebHandler handler) {
		ArrayList<BasicNameValuePair> payload = new ArrayList<BasicNameValuePair>();
		attachAutenticationCredentials(payload);
		payload.add(getPair("gpsLon", gpsLon.toString()));
		payload.add(getPair("gpsLat", gpsLat.toString()));
		post("history.php", payload, handler);
	}

	/**
	 * Posts to request.php without a type field, while newShout posts to the same script with type
	 * GAS.
	 */
	public void newRequest(String gpsLon, String gpsLat, String gpsRad, String desc, String price, IWebHandler handler) {
		ArrayList<BasicNameValuePair> payload = new ArrayList<BasicNameValuePair>();
		attachAutenticationCredentials(payload);
		payload.add(getPair("gpsLon", gpsLon));
		payload.add(getPair("gpsLat", gpsLat));
		payload.add(getPair("gpsRad", gpsRad));
		payload.add(getPair("description", desc));
		payload.add(getPair("price", price));
		post("request.php", payload, handler);
	}

	public void newShout(String gpsLon, String gpsLat, String desc, IWebHandler handler) {
		ArrayList<BasicNameValuePair> payload = new ArrayList<BasicNameValuePair>();
		attachAutenticationCredentials(payload);
		payload.add(getPair("gpsLon", gpsLon));
		payload.add(getPair("gpsLat", gpsLat));
		payload.add(getPair("description", desc));
		// GAS is the code GunaAlertParser maps to the COMMENT alert type.
		payload.add(getPair("type", "GAS"));
		post("request.php", payload, handler);
	}

	public void cancelRequest(String requestId, IWebHandler handler) {
		ArrayList<BasicNameValuePair> payload = new ArrayList<BasicNameValuePair>();
		attachAutenticationCredentials(payload);
		payload.add(getPair("requestId", requestId));
		post("cancel_request.php", payload, handler);
	}

	public void reportRequest(String requestId, IWebHandler handler) {
		ArrayList<BasicNameValuePair> payload = new ArrayList<BasicNameValuePair>();
		attachAutenticationCredentials(payload);
		payload.add(getPair("requestId", requestId));
		post("report_request.php", payload, handler);
	}

	/**
	 * The privacy flag is sent under the name anon.
	 */
	public void setPrivacy(boolean isPrivate, IWebHandler handler) {
		ArrayList<BasicNameValuePair> payload = new ArrayList<BasicNameValuePair>();
		attachAutenticationCredentials(payload);
		payload.add(getPair("anon", String.valueOf(isPrivate)));
		post("anonymous_session.php", payload, handler);
	}
	
	

	/**
	 * Uses no stored credentials; sends a fixed environment name and the current GCM key to the
	 * admin address.
	 */
	public void goDebug(IWebHandler handler){
		ArrayList<BasicNameValuePair> payload = new ArrayList<BasicNameValuePair>();
        payload.add(getPair("password", EvbeRexApplication.DEBUG_PASSWORD));
        payload.add(getPair("env", "release-alpha"));
        payload.add(getPair("gcm_key",StaticController.gcmKey ));
        
        post(EvbeRexApplication.ADMIN_ADDRESS, "godebug.php", payload, handler);

	}
	

	/**
	 * Runs the whole upload on the calling thread: upload sleeps while chunks run and joins the
	 * last one, so this returns only after the upload ends.
	 */
	public void uploadFootage(String fileName){
		UploadEventHandler eventHandler = new UploadEventHandler();
		
		HashMap<String, String> moreGet = new HashMap<String, String>();
		attachAutenticationCredentials(moreGet);
		
		// Files are read from the hidden .placedivers folder on external storage; the path ends in
		// a slash because UploadFile joins path and name directly.
		UploadFileManager uploadManager = new UploadFileManager(
				Environment.getExternalStorageDirectory().getAbsolutePath()+"/.placedivers/",
				fileName, eventHandler, moreGet);
		uploadManager.upload();
	}
	
	
}
