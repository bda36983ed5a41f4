package com.evberex;

import com.evberex.activities.HomeActivity;

import backend.Backend;

import java.io.File;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Host driver, not a test: starts the backend replacement at the address in -Devberex.backend,
 * runs the app from its launcher activity in Robolectric and prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) throws Exception {
		int port = URI.create(System.getProperty("evberex.backend")).getPort();
		new Backend(port, new File("target/uploads"));
		boolean ok = JUnitCore.runClasses(Start.class).wasSuccessful();
		System.exit(ok ? 0 : 1);
	}

	@Test
	public void run() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Screen: " + activity.getSupportActionBar().getTitle() + " / "
				+ activity.getCurrentFragment().getClass().getSimpleName());
	}
}
