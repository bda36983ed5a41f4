/*
 * Turns server JSON into GunaAlert objects: a single push payload, a history list, and the request
 * id returned when asking for help. Both alert parsers map the three-letter type codes to alert
 * types through one shared helper, with unknown codes treated as alerts.
 */
package com.evberex.network.parsers;

import com.evberex.Utils;
import com.evberex.model.GunaAlert;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GunaAlertParser {
		/**
		 * Returns null when a required key is missing or a JSON conversion fails. A
		 * NumberFormatException from the coordinate or time text, or a ClassCastException from a
		 * non-string value, is not caught here and reaches the caller.
		 */
		public static GunaAlert parseNotification(JSONObject payload){
			GunaAlert alert = null;
			

			try { 
				alert = new GunaAlert();
				String requestId  = payload.getString("REQID");
				String lats  = (String) payload.get("LATID");
				String lons = (String) payload.get("LONGI");
				
				double lat = Double.parseDouble(lats);
				double lon = Double.parseDouble(lons);
				
				String strTime = payload.getString("UNIX_TIME");
			    String type = (String) payload.get("TYPE");
				String desc = payload.getString("DESCR"); 
				String imageURL = payload.getString("IMG"); 
				
				alert.setId( requestId );
				alert.setPosition(new LatLng(lat, lon));
				alert.setFormattedDate( Utils.getCurrentTime(Long.parseLong(strTime)));
				alert.setDescription(desc);
				alert.setImageUrl(imageURL);
				alert.setAlertType(parseTypeFromString(type));
				
		
			} catch (JSONException e) {
				e.printStackTrace();
				alert = null;
			}
			
			return alert;
		}
		
		public static ArrayList<GunaAlert> parseHistory(JSONObject response){
			ArrayList<GunaAlert> gunaAlerts = new ArrayList<GunaAlert>();

			try {
		    	// A missing or non-array payload leaves the list empty instead of throwing.
		    	JSONArray marks = response.getJSONArray("payload");
				for (int i = 0; i < marks.length(); i++) {
					// An entry that can't be read is skipped, and the rest still load
					try {
						JSONObject mk = (JSONObject) marks.get(i);
					
						String requestId = mk.getString("requestid");
						String strTime = mk.getString("request_time");
						// Coordinates are read as JSON numbers here, whereas the push payload
						// carries them as strings.
						LatLng pos = new LatLng(mk.getDouble("gps_lat"), mk.getDouble("gps_lon"));
						String desc = mk.getString("description");
						String type = mk.getString("type");
					
						GunaAlert alert = new GunaAlert();
						alert.setId( requestId );
						alert.setPosition( pos );
						alert.setFormattedDate( Utils.getCurrentTime(Long.parseLong(strTime)));
						alert.setDescription( desc );
						alert.setAlertType(parseTypeFromString(type));

							gunaAlerts.add( alert );
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return gunaAlerts;
		}
		
		
		public static String parseGetHelp(JSONObject response){
			// Returns an empty string when the response is null or has no payload.requestId.
			if(response != null) {
				try {
					return response.getJSONObject("payload").getString("requestId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return "";
		}
		
		private static GunaAlert.AlertType parseTypeFromString(String type){
			// GAA maps to ALERT, GAS to COMMENT and GAG to SAFE; any other code also yields ALERT.
			if(type.equals("GAA"))
				return GunaAlert.AlertType.ALERT;
			else if(type.equals("GAS"))
				return GunaAlert.AlertType.COMMENT;
			else if(type.equals("GAG"))
				return GunaAlert.AlertType.SAFE;
			
			return GunaAlert.AlertType.ALERT;
		}
}
