/*
 * Map screen tests for the help button, the shout box, abuse reports, Facebook share and invite,
 * and the two preferences. openMap fixes the position at 52.5, 13.4 and starts logged in. The
 * clock is moved with advance, Facebook publishing is detected through the SimpleFacebook log tag,
 * and posts are counted on the backend replacement.
 */
package com.evberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evberex.activities.GunaSettingsActivity;
import com.evberex.activities.HomeActivity;
import com.evberex.network.webservice.PlacediveWebServiceController;
import com.evberex.view.HelpView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActionsTest extends Harness {

	private HomeActivity activity;
	private HelpView helpView;
	private View helpButton;
	private GoogleMap map;

	private void openMap() {
		// Set before start so the map and any request use this position instead of the initial
		// 0.0.
		EvbeRexApplication.CURRENT_LATITUDE = 52.5;
		EvbeRexApplication.CURRENT_LONGITUDE = 13.4;
		activity = start(true, null);
		helpView = (HelpView) activity.findViewById(R.id.help_view);
		helpButton = activity.findViewById(R.id.help_button);
		map = ((MapView) activity.findViewById(R.id.mapview)).getMap();
	}

	private static void advance(int seconds) {
		// Runs the main looper over the given seconds of simulated time, firing the countdown
		// ticks on the way.
		ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
	}

	private static boolean published() {
		// Any SimpleFacebook log entry counts as a published story.
		return !ShadowLog.getLogsForTag("SimpleFacebook").isEmpty();
	}

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(EvbeRexApplication.getAppContext());
	}

	@Test
	public void askForHelpThenSafe() throws Exception {
		openMap();
		// A short press only shows a hint; a long press is needed to start a request.
		helpButton.performClick();
		assertEquals(activity.getString(R.string.hint_ask_help), ShadowToast.getTextOfLatestToast());

		helpButton.performLongClick();
		idle();
		TextView timeout = (TextView) activity.findViewById(R.id.timeout_textview);
		assertEquals("5", timeout.getText().toString());
		assertTrue(shows(activity, activity.getString(R.string.help_request_in_progress)));
		// The countdown runs from 5 to 0 over five seconds, and nothing is posted while it shows
		// 0; the request goes out on the following second.
		advance(5);
		assertEquals("0", timeout.getText().toString());
		assertEquals(0, posted("request.php"));
		advance(1);
		waitFor(() -> helpView.getState() == HelpView.HelpState.SAFE);
		assertTrue(shows(activity, activity.getString(R.string.help_request_sent)));
		// The backend keys alerts by request id, so the view's requestId finds the alert that was
		// just sent.
		Map<String, String> alert = backend.alerts.get(helpView.requestId);
		assertEquals("GAA", alert.get("type"));
		assertEquals("52.5", alert.get("gps_lat"));
		assertTrue(published());
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").get(0).msg.contains("action=help"));

		// A long press in the SAFE state cancels the request; the same alert's type changes from
		// GAA to GAG instead of a new alert being added.
		helpButton.performLongClick();
		waitFor(() -> helpView.getState() == HelpView.HelpState.HELP);
		assertEquals("GAG", alert.get("type"));
		advance(4);
		// After the clock moves on, the newest marker is green at the request's latitude and the
		// camera sits on the stored longitude.
		Marker safe = map.markers.get(map.markers.size() - 1);
		assertEquals(BitmapDescriptorFactory.HUE_GREEN, safe.icon.hue, 0);
		assertEquals(52.5, safe.position.latitude, 0);
		assertEquals(13.4, map.camera.target.longitude, 0);
		assertTrue(shows(activity, activity.getString(R.string.help_request_canceled)));
	}

	@Test
	public void pressOrTouchDuringCountCancelsAndNothingIsSent() throws Exception {
		openMap();
		helpButton.performLongClick();
		advance(2);
		// A short press during the count cancels it and returns to HELP.
		helpButton.performClick();
		assertEquals(HelpView.HelpState.HELP, helpView.getState());
		advance(1);

		helpButton.performLongClick();
		advance(2);
		// A touch on the message's text reaches the message
		((View) find(activity.getWindow().getDecorView(), activity.getString(R.string.help_request_in_progress)).getParent()).performClick();
		assertEquals(HelpView.HelpState.HELP, helpView.getState());
		// Ten seconds covers the whole count twice over, and the sleep lets any late post arrive,
		// so zero posts proves both cancels held.
		advance(10);
		Thread.sleep(300);
		assertEquals(0, posted("request.php"));
	}

	@Test
	public void noStoryWhenSharingIsOff() throws Exception {
		// Written before the map opens, so the request below is sent with sharing already off.
		preferences().edit().putBoolean(EvbeRexApplication.getAppContext().getString(R.string.settings_key_share_facebook), false).commit();
		openMap();
		helpButton.performLongClick();
		// Five seconds of countdown plus one for the send.
		advance(6);
		waitFor(() -> helpView.getState() == HelpView.HelpState.SAFE);
		assertFalse(published());
	}

	@Test
	public void shoutIsPostedAtThePosition() throws Exception {
		openMap();
		View shoutView = activity.findViewById(R.id.shout_view);
		EditText edit = (EditText) activity.findViewById(R.id.edt_shout);
		shadowOf(activity).clickMenuItem(R.id.action_bar_comment);
		assertEquals(View.VISIBLE, shoutView.getVisibility());
		edit.setText("draft");
		// Pressing the menu item a second time hides the box and clears the draft, so a reopened
		// box starts empty.
		shadowOf(activity).clickMenuItem(R.id.action_bar_comment);
		assertEquals(View.INVISIBLE, shoutView.getVisibility());
		assertEquals("", edit.getText().toString());

		shadowOf(activity).clickMenuItem(R.id.action_bar_comment);
		edit.setText("Fire on the corner");
		activity.findViewById(R.id.bt_shout).performClick();
		waitFor(() -> shows(activity, activity.getString(R.string.shout_sent)));
		Map<String, String> shout = backend.alerts.values().iterator().next();
		assertEquals("GAS", shout.get("type"));
		assertEquals("Fire on the corner", shout.get("description"));
		// The shout takes its longitude from the stored current position, not from anything typed.
		assertEquals("13.4", shout.get("gps_lon"));
		assertEquals(View.INVISIBLE, shoutView.getVisibility());
		assertTrue(published());
	}

	@Test
	public void infoWindowTapReportsOnYesOnly() throws Exception {
		// The shout is created through the web service before the map opens, so the map's first
		// load has one marker to show.
		PlacediveWebServiceController.getWebService().newShout("13.4", "52.5", "report me", null);
		waitFor(() -> posted("request.php") == 1);
		openMap();
		waitFor(() -> map.markers.size() == 1);
		// Opens the marker's info window, which the taps below act on.
		map.onMarkerClickListener.onMarkerClick(map.markers.get(0));

		map.infoWindow.performClick();
		// No leaves nothing behind; the single report counted later shows that only the yes button
		// posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		map.infoWindow.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.should_report_abuse), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shows(activity, activity.getString(R.string.alert_was_reported)));
		assertEquals(1, posted("report_request.php"));
		// The report names the id of the only alert on the backend.
		assertTrue(backend.reports.contains(backend.alerts.keySet().iterator().next()));
	}

	@Test
	public void shareAndInviteReachFacebook() {
		openMap();
		// Share goes through a system send intent, while invite goes through the Facebook
		// library's log below.
		shadowOf(activity).clickMenuItem(R.id.action_bar_share_facebook);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("EvbeRex", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constants.GOOGLE_PLAY_URL));

		shadowOf(activity).clickMenuItem(R.id.action_bar_invite_facebook);
		assertTrue(ShadowLog.getLogsForTag("SimpleFacebook").get(0).msg.startsWith("invite: Have you tried"));
	}

	@Test
	public void preferencesDefaultTrueAndSettingsSendPrivacy() throws Exception {
		// A fresh login screen shows both preferences checked, since neither has been stored yet.
		HomeActivity login = start(false, null);
		CheckBox share = (CheckBox) login.findViewById(R.id.facebook_share);
		assertTrue(((CheckBox) login.findViewById(R.id.privacy_checkbox)).isChecked());
		assertTrue(share.isChecked());
		// One click unchecks the box and stores false at once.
		share.performClick();
		String shareKey = login.getString(R.string.settings_key_share_facebook);
		assertFalse(preferences().getBoolean(shareKey, true));

		openMap();
		shadowOf(activity).clickMenuItem(R.id.action_bar_settings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The settings screen is built from the intent that the menu started and reads the same
		// stored values.
		GunaSettingsActivity settings = Robolectric.buildActivity(GunaSettingsActivity.class, intent).setup().get();
		assertFalse(((CheckBox) settings.findViewById(R.id.facebook_share)).isChecked());
		// Unticking privacy stores false and sends it to the server as anon=false.
		settings.findViewById(R.id.privacy_checkbox).performClick();
		assertFalse(preferences().getBoolean(settings.getString(R.string.settings_key_privacy), true));
		waitFor(() -> posted("anonymous_session.php") == 1);
		assertEquals("false", backend.posts.get(backend.posts.size() - 1).get("anon"));
	}
}
