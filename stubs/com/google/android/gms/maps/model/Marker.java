/* Stand-in for a Google Maps marker, kept in its GoogleMap's list. */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

	private static int count;

	private final GoogleMap map;
	private final String id = "m" + count++;
	public final LatLng position;
	public final BitmapDescriptor icon;
	private final String title;
	private final String snippet;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.icon = options.icon;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void remove() {
		map.markers.remove(this);
	}

	/**
	 * Shows the adapter's view; a tap on it reaches the map's info window listener.
	 */
	public void showInfoWindow() {
		View view = map.infoWindowAdapter.getInfoWindow(this);
		if (view == null) {
			view = map.infoWindowAdapter.getInfoContents(this);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.onInfoWindowClickListener.onInfoWindowClick(Marker.this);
			}
		});
		map.infoWindow = view;
	}
}
