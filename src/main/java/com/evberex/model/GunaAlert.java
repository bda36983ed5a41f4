/*
 * Holds one alert's id, position, text, date, image URL and kind, and turns them into map marker
 * options coloured by kind.
 */
package com.evberex.model;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * An alert on the map: a help request, a shout or a request whose sender is safe again.
 */
public class GunaAlert {

	public enum AlertType {
		ALERT, COMMENT, SAFE
	}

	private String id;
	private LatLng position;
	private String formattedDate;
	private String description;
	private String imageUrl;
	private AlertType alertType;

	public MarkerOptions getMarkerOptions() {
		// Red is the fallback, used for ALERT and also when no type has been set; for example, a
		// SAFE alert ends up green.
		float hue = BitmapDescriptorFactory.HUE_RED;
		if (alertType == AlertType.COMMENT) {
			hue = BitmapDescriptorFactory.HUE_AZURE;
		} else if (alertType == AlertType.SAFE) {
			hue = BitmapDescriptorFactory.HUE_GREEN;
		}
		// The description becomes the marker title and the formatted date its snippet, which the
		// info window shows on two lines.
		return new MarkerOptions().position(position).title(description).snippet(formattedDate)
				.icon(BitmapDescriptorFactory.defaultMarker(hue));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setFormattedDate(String formattedDate) {
		this.formattedDate = formattedDate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setAlertType(AlertType alertType) {
		this.alertType = alertType;
	}
}
