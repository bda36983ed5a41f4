/*
 * Login tests run through the launcher. They check that a Facebook login sends auth and the push
 * key once each and opens the map with the launch extras. A refused login shows an error dialog
 * and stays on the login page. A session that is already open skips the login page.
 */
package com.evberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;

import com.evberex.activities.HomeActivity;
import com.evberex.controls.StaticController;
import com.evberex.fragments.FacebookLoginFragment;
import com.evberex.fragments.MapFragment;
import com.facebook.Session;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Harness {

	@Test
	public void loginSendsAuthAndKeyOnceAndOpensMap() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("from", "launcher");
		HomeActivity activity = start(false, extras);
		// The push key is obtained before login, so both posts below are caused by the login
		// itself.
		waitFor(() -> StaticController.gcmKey.length() > 0);

		activity.findViewById(R.id.authButton).performClick();
		idle();

		assertEquals(Session.getActiveSession().getAccessToken(), StaticController.token);
		assertTrue(activity.getCurrentFragment() instanceof MapFragment);
		// The launch intent's extras are passed on as the map fragment's arguments.
		assertEquals("launcher", activity.getCurrentFragment().getArguments().getString("from"));
		waitFor(() -> posted("autentify.php") == 1 && posted("gcmkey.php") == 1);
		// Privacy on by default: the public flag is false
		assertEquals("false", backend.users.get(StaticController.token).get("private"));
		assertEquals(StaticController.gcmKey, backend.users.get(StaticController.token).get("key"));

		// A later key change must not send auth again; the short sleep gives any stray post time
		// to reach the backend before counting.
		StaticController.setGcmKey("key-2");
		Thread.sleep(300);
		assertEquals(1, posted("autentify.php"));
	}

	@Test
	public void refusedLoginShowsLoginFailed() {
		// Makes the Facebook test double refuse the login; Harness clears this before each test.
		SimpleFacebook.refusal = "user refused";
		HomeActivity activity = start(false, null);

		activity.findViewById(R.id.authButton).performClick();
		idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.login_failed), shadowOf(dialog).getMessage());
		assertTrue(activity.getCurrentFragment() instanceof FacebookLoginFragment);
		assertFalse(StaticController.isLoggedIn());
	}

	@Test
	public void openSessionGoesStraightToMap() {
		Session.setActiveSession(new Session("open-token"));
		// start(false) sets no session itself, so this test shows the app reading the token from
		// the session already open.
		HomeActivity activity = start(false, null);

		assertTrue(activity.getCurrentFragment() instanceof MapFragment);
		assertEquals("open-token", StaticController.token);
	}
}
