/*
 * Starts the app's launcher activity under Robolectric through the shared Harness and checks which
 * screen it shows first and how HomeActivity reuses fragments while moving between keys. The first
 * test goes from the login screen back to the map. The second shows that each fragment key maps to
 * one cached instance that survives a trip through the back stack.
 */
package com.evberex;

import static org.junit.Assert.*;

import com.evberex.activities.HomeActivity;
import com.evberex.base.BaseFragment;
import com.evberex.controls.StaticController;
import com.evberex.fragments.FacebookLoginFragment;
import com.evberex.fragments.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Harness {

	@Test
	public void launcherShowsLoginWhileMapIsRemembered() throws Exception {
		HomeActivity activity = start(false, null);

		assertTrue(activity.getCurrentFragment() instanceof FacebookLoginFragment);
		assertEquals("EvbeRex", activity.getSupportActionBar().getTitle());
		// Push registration gives a GCM key
		waitFor(() -> StaticController.gcmKey.length() > 0);

		// The test expects this call to leave the login screen for the map fragment without the
		// user signing in.
		activity.getBackOnTrack();
		idle();
		assertTrue(activity.getCurrentFragment() instanceof MapFragment);
	}

	@Test
	public void navigationCachesOneFragmentPerKey() {
		HomeActivity activity = start(true, null);
		BaseFragment map = activity.getCurrentFragment();
		assertTrue(map instanceof MapFragment);

		// An unknown key gives null and must leave the shown fragment in place, which the next two
		// lines confirm.
		assertNull(activity.navigateTo("unknown"));
		idle();
		assertSame(map, activity.getCurrentFragment());

		// loadFragment returns the cached map instance instead of building a new one, so identity
		// checks with assertSame are meaningful.
		assertSame(map, activity.loadFragment(Constants.FRAGMENT_MAIN));
		BaseFragment settings = activity.navigateTo(Constants.FRAGMENT_SETTINGS);
		idle();
		assertSame(settings, activity.getCurrentFragment());
		assertSame(settings, activity.loadFragment(Constants.FRAGMENT_SETTINGS));

		// The map is still held in the back stack
		assertSame(map, activity.navigateTo(Constants.FRAGMENT_MAIN));
		idle();
		assertSame(map, activity.getCurrentFragment());
	}
}
