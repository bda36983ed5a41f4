/*
 * Activity that runs BaseActivity's setup, then swaps its content view for the settings layout.
 */
package com.evberex.activities;

import android.os.Bundle;

import com.evberex.R;
import com.evberex.base.BaseActivity;

public class GunaSettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_layout);
	}
	
}
