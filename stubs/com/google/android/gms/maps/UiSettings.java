/* Stand-in for the Google Maps renderer's UI settings. */
package com.google.android.gms.maps;

public class UiSettings {

	public boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
