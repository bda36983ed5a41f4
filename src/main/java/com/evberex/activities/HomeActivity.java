package com.evberex.activities;

import android.os.Bundle;

import com.evberex.Constants;
import com.evberex.base.BaseActivity;
import com.evberex.controls.StaticController;

/**
 * Launcher: starts push registration and location updates and opens the map, or the login screen
 * while logged out. A notification's extras reach the map as its arguments.
 */
public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StaticController.init(getApplicationContext(), this);
		navigateTo(Constants.FRAGMENT_MAIN, 0, 0, false, getIntent().getExtras());
	}
}
