/* Stand-in for the Google Maps marker icon: the default pin in one hue. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	public final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
