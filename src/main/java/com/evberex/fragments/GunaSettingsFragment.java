/*
 * Inflates two checkboxes and ties each one to a boolean in the default shared preferences. A box
 * shows the stored value, and every toggle writes the new value back at once. Only the privacy box
 * also calls the web service's setPrivacy, with the new value and no callback.
 */
package com.evberex.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evberex.EvbeRexApplication;
import com.evberex.R;
import com.evberex.base.BaseFragment;
import com.evberex.network.webservice.PlacediveWebServiceController;

/**
 * The login screen's two preferences, same keys and default true; a privacy change is sent to
 * the server.
 */
public class GunaSettingsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings_checkboxes, container, false);
		// true marks this as the privacy preference, so toggling it also reaches the server.
		bindPreference((CheckBox) v.findViewById(R.id.privacy_checkbox), R.string.settings_key_privacy, true);
		bindPreference((CheckBox) v.findViewById(R.id.facebook_share), R.string.settings_key_share_facebook, false);
		return v;
	}

	private void bindPreference(CheckBox checkBox, int keyId, final boolean isPrivacy) {
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(EvbeRexApplication.getAppContext());
		final String key = getString(keyId);
		// A key that was never written reads as true, so both boxes start checked on a fresh
		// install.
		checkBox.setChecked(sharedPref.getBoolean(key, true));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes before it returns, so the value is stored before the server call
				// below is made.
				sharedPref.edit().putBoolean(key, isChecked).commit();
				if (isPrivacy) {
					// Checked sends true and unchecked sends false; the settings test sees
					// anon=false after unticking the box.
					PlacediveWebServiceController.getWebService().setPrivacy(isChecked, null);
				}
			}
		});
	}
}
