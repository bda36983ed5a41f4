package com.evberex.maps;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of an alert marker: its title and snippet on two lines.
 */
public class HelpMarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

	private LayoutInflater inflater;

	public HelpMarkerInfoAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Keeps the default frame, filled by getInfoContents
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View v = inflater.inflate(android.R.layout.simple_list_item_2, null);
		((TextView) v.findViewById(android.R.id.text1)).setText(marker.getTitle());
		((TextView) v.findViewById(android.R.id.text2)).setText(marker.getSnippet());
		return v;
	}
}
