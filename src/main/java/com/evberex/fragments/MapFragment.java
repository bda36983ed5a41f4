/*
 * Shows a map of alert markers loaded from a web service around the stored location, and lets the
 * user send a shout, raise and cancel a help request, and report a marker. onCreateView forwards
 * lifecycle calls to the MapView, wires the map listeners and loads the history. It then centres
 * the camera either on the stored location or on the alert carried by the fragment's arguments.
 * The markers table keeps one marker per alert id: addAlertToMap replaces by id and getHistory
 * clears it together with the map. Web responses come back through IWebHandler callbacks, are
 * posted to the UI thread, and are dropped once the fragment has no activity.
 */
package com.evberex.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.devspark.appmsg.AppMsg;
import com.evberex.Constants;
import com.evberex.EvbeRexApplication;
import com.evberex.R;
import com.evberex.Utils;
import com.evberex.activities.GunaSettingsActivity;
import com.evberex.base.BaseFragment;
import com.evberex.controls.StaticController;
import com.evberex.facebook.FacebookHelper;
import com.evberex.maps.HelpMarkerInfoAdapter;
import com.evberex.model.GunaAlert;
import com.evberex.network.parsers.GunaAlertParser;
import com.evberex.network.webservice.IWebHandler;
import com.evberex.network.webservice.PlacediveWebService;
import com.evberex.network.webservice.PlacediveWebServiceController;
import com.evberex.notifications.NotificationHandler;
import com.evberex.view.HelpView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends BaseFragment implements NotificationHandler,
															 GoogleMap.OnMapLongClickListener,
															 GoogleMap.OnMapClickListener,
															 GoogleMap.OnMarkerClickListener,
															 HelpView.HelpViewListener,
															 GoogleMap.OnInfoWindowClickListener {

	/**
	 * Zoom level used for every camera move in this fragment.
	 */
	private static float sDEFAULT_CAM_ZOOM_LEVEL = 15;

	/**
	 * Radius string sent with each help request in getHelp.
	 */
	private static String sDEFAULT_GPS_RADIUS = "1.0";

	private MapView mMapView;

	private GoogleMap mMap;

	private BroadcastReceiver mLocationReceiver;

	/**
	 * Set once the location receiver has centred the map, so later fixes leave the camera alone.
	 */
	private boolean hasCenteredMap;

	/**
	 * Set when the arguments carry an alert notification, so the location receiver does not pull
	 * the camera away from that alert.
	 */
	private boolean wasOpenFromNotification;

	private HelpView helpView;

	/**
	 * Maps each alert id to its marker. addAlertToMap uses it to replace a marker for the same id,
	 * and reportAbuse uses it to map a tapped marker back to its id.
	 */
	private HashMap<String, Marker> markers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Registers this fragment as the handler for the alert notification type.
		StaticController.registerNotification(Constants.NOTIFICATION_GUNALERT, this);
		// Created here because getHistory and handleNotification below both use it.
		markers = new HashMap<String, Marker>();
		View v = inflater.inflate(R.layout.map_fragment, container, false);

		helpView = (HelpView) v.findViewById(R.id.help_view);
		helpView.setupView(getActivity(), this);
		loadShoutButton(v);
		
		// Gets to GoogleMap from the MapView and does initialization stuff
		MapsInitializer.initialize(this.getActivity());
		mMapView = (MapView) v.findViewById(R.id.mapview);
		// The MapView must receive the fragment's lifecycle calls: onCreate here, and onResume,
		// onDestroy and onLowMemory below.
		mMapView.onCreate(savedInstanceState);
		// getMap can return null when the map is not available, so every map step below is
		// guarded.
		mMap = mMapView.getMap();
		if (mMap != null) {
			mMap.setInfoWindowAdapter(new HelpMarkerInfoAdapter(getActivity().getLayoutInflater()));
			mMap.getUiSettings().setMyLocationButtonEnabled(true);
			mMap.setMyLocationEnabled(true);
		}

		if (mMap != null) {
			mMap.setOnMapLongClickListener(this);
			mMap.setOnMapClickListener(this);
			mMap.setOnMarkerClickListener(this);
			mMap.setOnInfoWindowClickListener(this);
		}

		if (mMap != null) {
			// History is loaded in both branches, and its markers arrive later through the
			// callback.
			getHistory();
			Bundle extras = getArguments();
			// When the arguments name an alert notification, the map opens on that alert instead
			// of the stored location.
			if (hasAlertNotification(extras)) {
				wasOpenFromNotification = true;
				handleNotification(extras);
			} else {
				LatLng location = StaticController.getLocation();
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, sDEFAULT_CAM_ZOOM_LEVEL);
				mMap.animateCamera(cameraUpdate);
			}
		}

		// The receiver is registered even when mMap is null; its own null check then makes it do
		// nothing.
		setupLocationReceiver();
		setHasOptionsMenu(true);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Covers the case where no location broadcast arrived, because otherwise the receiver
		// unregisters itself.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mLocationReceiver);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onMapLongClick(LatLng latLng) {

	}

	@Override
	public void onMapClick(LatLng latLng) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so the map's default handling is skipped and the info
		// window is opened here instead.
		marker.showInfoWindow();
		return true;
	}

	@Override
	public void onInfoWindowClick(final Marker marker) {
		// Tapping an info window asks for confirmation, and only the yes button reports the
		// marker.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(getString(R.string.should_report_abuse)).setCancelable(true).setPositiveButton(getResources().getString(R.string.yes),
				 new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog,
										 int id) {
						 dialog.cancel();
						 reportAbuse(marker);
					 }
				 });

		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Draws or redraws the marker for an alert id. An existing marker is removed and rebuilt from
	 * the alert's current options, so a changed type, such as SAFE from cancelHelp, shows up. With
	 * zoom true, it opens the info window and animates the camera to the alert.
	 */
	private void addAlertToMap(GunaAlert gunaAlert, boolean zoom) {
		if (mMap == null)
			return;
		Marker marker = markers.get(gunaAlert.getId());

		if (marker == null) {
			marker = mMap.addMarker(gunaAlert.getMarkerOptions());
			markers.put(gunaAlert.getId(), marker);
		} else{
			marker.remove();
			marker = mMap.addMarker(gunaAlert.getMarkerOptions());
			markers.put(gunaAlert.getId(), marker);
		}
		if (zoom) {
			marker.showInfoWindow();
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(gunaAlert.getPosition(), sDEFAULT_CAM_ZOOM_LEVEL);
			mMap.animateCamera(cameraUpdate);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.map_fragment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each matched item sets this to true, and unknown items are left to the base class.
		boolean consumed = false;
		if (item.getItemId() == R.id.action_bar_settings) {
			consumed = true;
			EvbeRexApplication.sendGAEvent(Constants.GA_CATEGORY_MAPS,Constants.GA_ACTION_SETTINGS_MENU, "");
			Intent intent = new Intent(getActivity(), GunaSettingsActivity.class);
			getBaseActivity().startActivity(intent);
		}else if (item.getItemId() == R.id.action_bar_comment) {
			consumed = true;
			EvbeRexApplication.sendGAEvent(Constants.GA_CATEGORY_MAPS,Constants.GA_ACTION_SHOUT_MENU, "");
			// The shout panel is looked up in the activity, not in the fragment view. This item
			// toggles the panel, and hiding it also clears its text.
			LinearLayout shoutView = (LinearLayout) getActivity()
					.findViewById(R.id.shout_view);
			EditText editShout = (EditText) getActivity()
					.findViewById(R.id.edt_shout);

			if (shoutView.getVisibility() == View.VISIBLE) {
				shoutView.setVisibility(View.INVISIBLE);
				editShout.setText("");
			} else {
				shoutView.setVisibility(View.VISIBLE);
				editShout.requestFocus();
			}
		} else if (item.getItemId() == R.id.action_bar_share_facebook) {
			consumed = true;
			EvbeRexApplication.sendGAEvent(Constants.GA_CATEGORY_MAPS,Constants.GA_ACTION_SHARE_FACEBOOK_MENU, "");
			FacebookHelper.share(getActivity());
		} else if (item.getItemId() == R.id.action_bar_invite_facebook) {
			consumed = true;
			EvbeRexApplication.sendGAEvent(Constants.GA_CATEGORY_MAPS,Constants.GA_ACTION_INVITE_FACEBOOK_MENU, "");
			FacebookHelper.invite(getActivity());
		}else if (item.getItemId() == R.id.action_bar_refresh) {
			consumed = true;
			EvbeRexApplication.sendGAEvent(Constants.GA_CATEGORY_MAPS,Constants.GA_ACTION_REFRESH_MENU, "");
			// Refresh reloads the history, clearing all markers first.
			getHistory();
		} else {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	private void loadShoutButton(View v) {
		Button shoutButton = (Button) v.findViewById(R.id.bt_shout);
		shoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout shoutView = (LinearLayout) getActivity()
						.findViewById(R.id.shout_view);
				EditText editShout = (EditText) getActivity()
						.findViewById(R.id.edt_shout);
				// The text is read before the field is cleared two lines below.
				final String shout = editShout.getText().toString();
				shoutView.setVisibility(View.INVISIBLE);
				editShout.setText("");

				PlacediveWebService web = PlacediveWebServiceController
						.getWebService();
				IWebHandler shoutHnd = new IWebHandler() {
					@Override
					public void handleResponse(JSONObject response) {
						// The response content is ignored, and no message is shown if the fragment
						// has already left its activity.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Utils.showNotification(getActivity(),
											getString(R.string.shout_sent),
											AppMsg.STYLE_INFO).show();
								}
							});
						}
					}
				};

				// Longitude is passed before latitude. The Facebook story and the analytics event
				// are sent straight away, without waiting for the web response.
				web.newShout(EvbeRexApplication.CURRENT_LONGITUDE.toString(),
						EvbeRexApplication.CURRENT_LATITUDE.toString(),
						shout,
						shoutHnd);
				FacebookHelper.publishStory(shout +
											" I'm here lat:"+EvbeRexApplication.CURRENT_LATITUDE+", long:"+EvbeRexApplication.CURRENT_LONGITUDE);
				EvbeRexApplication.sendGAEvent(Constants.GA_CATEGORY_MAPS,Constants.GA_ACTION_SHOUT, shout);

			}
		});
	}

	@Override
	public void helpViewDidAskForHelp() {
		if (getActivity() != null) {
			// Uses the position stored in the application fields, not
			// StaticController.getLocation.
			getHelp(new LatLng(EvbeRexApplication.CURRENT_LATITUDE, EvbeRexApplication.CURRENT_LONGITUDE));
			FacebookHelper.publishStory("I'm in a dangerous situation! Please help me I'm here lat:"+EvbeRexApplication.CURRENT_LATITUDE+", long:"+EvbeRexApplication.CURRENT_LONGITUDE);
			EvbeRexApplication.sendGAEvent(Constants.GA_CATEGORY_MAPS,Constants.GA_ACTION_HELP, EvbeRexApplication.CURRENT_LATITUDE+", long:"+EvbeRexApplication.CURRENT_LONGITUDE);

		}
	}

	@Override
	public void helpViewIsSafeNow() {
		if (getActivity() != null) {
			// Cancels the request whose id getHelp's response stored on helpView.
			cancelHelp(helpView.requestId);
			EvbeRexApplication.sendGAEvent(Constants.GA_CATEGORY_MAPS,Constants.GA_ACTION_SAFE, "lat: "+EvbeRexApplication.CURRENT_LATITUDE+", long:"+EvbeRexApplication.CURRENT_LONGITUDE);
		}
	}

	// Helper methods

	private void setupLocationReceiver() {
		mLocationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The "com.evberex.location" broadcast must carry "latitude" and "longitude" as
				// decimal strings, or parseDouble throws.
				double lat = Double.parseDouble(intent.getStringExtra("latitude"));
				double lon = Double.parseDouble(intent.getStringExtra("longitude"));
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), sDEFAULT_CAM_ZOOM_LEVEL);

				// Nothing happens until the map exists.
				if (mMap != null && mLocationReceiver != null) {
					// Only the first fix moves the camera, and only when the fragment was not
					// opened from a notification.
					if (!hasCenteredMap && !wasOpenFromNotification) {
						mMap.animateCamera(cameraUpdate);
						hasCenteredMap = true;
					}

					mMap.setMyLocationEnabled(true);

					//unregister receiver
					if(getActivity() != null){
						Context ctx = getActivity().getApplicationContext();
						if(ctx != null){
							LocalBroadcastManager brman =LocalBroadcastManager.getInstance(ctx);
							if(brman != null){
								brman.unregisterReceiver(mLocationReceiver);

							}
						}				
					}
				}
			}
		};

		// Listens only for the "com.evberex.location" local broadcast.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mLocationReceiver, new IntentFilter("com.evberex.location"));
	}

	private void getHistory() {
		if (mMap == null)
			return;
		//Clearing previous markers
		mMap.clear();
		markers.clear();
		IWebHandler historyHnd = new IWebHandler() {
			@Override
			public void handleResponse(JSONObject response) {
				if (getActivity() != null) {
					// The response is parsed in the handler's thread, and the marker calls are
					// posted to the UI thread.
					final ArrayList<GunaAlert> gunaAlerts = GunaAlertParser.parseHistory(response);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (GunaAlert gunaAlert : gunaAlerts){
								addAlertToMap(gunaAlert, false);
							}
						}
					});
				}
			}
		};

		LatLng latLng = StaticController.getLocation();
		// Queries the history around the StaticController location, with longitude first.
		PlacediveWebServiceController.getWebService().getHistory(latLng.longitude, latLng.latitude, historyHnd);
	}

	private void getHelp(LatLng latLng) {
        String lat = Double.toString(latLng.latitude);
        String lon = Double.toString(latLng.longitude);
        // Each help request is sent with an empty description and a price of "0".
        String desc = "";
        String price = "0";

		PlacediveWebServiceController.getWebService().newRequest(lon, lat, sDEFAULT_GPS_RADIUS, desc, price, new IWebHandler() {
			@Override
			public void handleResponse(JSONObject response) {
				if (getActivity() != null) {
					// The returned id is saved on helpView so a later helpViewIsSafeNow can cancel
					// it, and the view switches to its SAFE state.
					final String finalRequestId = GunaAlertParser.parseGetHelp(response);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							helpView.requestId = finalRequestId;
							helpView.setState(HelpView.HelpState.SAFE);
							Utils.showNotification(getActivity(), getString(R.string.help_request_sent), AppMsg.STYLE_INFO).show();
						}
					});
				}
			}
		});
	}

	private void cancelHelp(final String requestId) {
		PlacediveWebService web = PlacediveWebServiceController.getWebService();
		IWebHandler cancelHnd;

		cancelHnd = new IWebHandler() {
			@Override
			public void handleResponse(JSONObject response) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// This alert carries the request id, the user's position and the SAFE
							// type, so addAlertToMap replaces the marker drawn for that request.
							GunaAlert alert = new GunaAlert();
							alert.setId(requestId);
							alert.setPosition(StaticController.getLocation());
							alert.setAlertType(GunaAlert.AlertType.SAFE);
							addAlertToMap(alert, true);
							Utils.showNotification(getActivity(), getString(R.string.help_request_canceled), AppMsg.STYLE_INFO).show();
							// After the cancellation the view goes back to its HELP state.
							helpView.setState(HelpView.HelpState.HELP);
						}
					});
				}
			}
		};

		web.cancelRequest(requestId, cancelHnd);
	}

	private void reportAbuse(Marker marker) {
		PlacediveWebService web = PlacediveWebServiceController.getWebService();
		IWebHandler reportHnd;

		reportHnd = new IWebHandler() {
			@Override
			public void handleResponse(JSONObject response) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.showNotification(getActivity(), getString(R.string.alert_was_reported), AppMsg.STYLE_INFO).show();
						}
					});
				}
			}
		};
		// Finds the alert id by comparing marker ids. Only the first match is reported, and if no
		// marker matches, nothing is sent.
		for (String key : markers.keySet()) {
			Marker mark = markers.get(key);
			if (mark.getId().equals(marker.getId())) {
				EvbeRexApplication.sendGAEvent(Constants.GA_CATEGORY_MAPS,Constants.GA_ACTION_REPORT, key);
				web.reportRequest(key, reportHnd);
				break;
			}
		}
	}

	//NOTIFICATIONS CONTROLLER
	public boolean hasAlertNotification(Bundle bund) {
		boolean hasNotification = false;
		if (bund != null) {
			String action = (String) bund.get("action");
			if (action != null && action.equals(Constants.NOTIFICATION_GUNALERT)) {
				hasNotification = true;
			}
		}
		return hasNotification;
	}

	@Override
	public void handleNotification(Bundle bund) {
		// The "payload" string is parsed as JSON, and a malformed payload is printed and ignored.
		if (hasAlertNotification(bund)) {
			final JSONObject payload;
			try {
				payload = new JSONObject((String) bund.get("payload"));
				handleFootageRequest(payload);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parsing and drawing run on the UI thread. A null alert from the parser is skipped, otherwise
	 * the alert is drawn and zoomed to, and nothing happens without an activity.
	 */
	private void handleFootageRequest(final JSONObject payload) throws JSONException {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GunaAlert gunaAlert = GunaAlertParser.parseNotification(payload);
					if (gunaAlert != null) {
						addAlertToMap(gunaAlert, true);
					}
				}
			});
		}
	}

}
