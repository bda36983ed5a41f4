package com.evberex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberex.activities.HomeActivity;
import com.evberex.controls.StaticController;
import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sromku.simple.fb.SimpleFacebook;

import backend.Backend;

import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the backend replacement once, at the address the build gives the app, and sets the app's
 * static state back to a fresh start before each test.
 */
public abstract class Harness {

	protected static Backend backend;

	@Before
	public void freshStart() throws Exception {
		if (backend == null) {
			int port = URI.create(System.getProperty("evberex.backend")).getPort();
			backend = new Backend(port, new File("target/uploads"));
		}
		synchronized (backend) {
			backend.posts.clear();
			backend.alerts.clear();
		}
		StaticController.token = "";
		StaticController.gcmKey = "";
		setStatic(StaticController.class, "hasSentAuth", false);
		setStatic(StaticController.class, "pushDeliverer", null);
		Session.setActiveSession(null);
		SimpleFacebook.refusal = null;
		GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
		EvbeRexApplication.CURRENT_LATITUDE = 0.0;
		EvbeRexApplication.CURRENT_LONGITUDE = 0.0;
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Starts the launcher activity, logged in or not, with the given extras. */
	protected static HomeActivity start(boolean loggedIn, Bundle extras) {
		if (loggedIn) {
			Session.setActiveSession(new Session("token-1"));
			StaticController.token = "token-1";
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (extras != null) {
			intent.putExtras(extras);
		}
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the background work makes the condition true. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** Whether a view showing the text is in the activity's window. */
	protected static boolean shows(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text) != null;
	}

	protected static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The forms posted to an endpoint so far. */
	protected static int posted(String endpoint) {
		int count = 0;
		synchronized (backend) {
			for (Map<String, String> form : backend.posts) {
				if (form.get("endpoint").equals(endpoint)) {
					count++;
				}
			}
		}
		return count;
	}
}
