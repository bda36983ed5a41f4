/* Stand-in for the Google Maps renderer's initializer: nothing to load here. */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

	public static void initialize(Context context) {
	}
}
