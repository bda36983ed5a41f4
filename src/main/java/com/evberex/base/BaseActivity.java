/*
 * Base activity that combines a Facebook session helper, a fixed action bar and fragment
 * navigation inside one content frame. navigateTo resolves a page key through loadFragment, which
 * creates and caches one fragment instance per key, and passes the result to showFragment, which
 * replaces the frame's content in a transaction. While StaticController reports that no one is
 * logged in, the requested fragment is parked and the Facebook login fragment is shown in its
 * place; getBackOnTrack shows the parked fragment later. onCreate must run before any navigation,
 * because it sets the layout that holds the content frame.
 */
package com.evberex.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.evberex.Constants;
import com.evberex.R;
import com.evberex.controls.StaticController;
import com.evberex.fragments.FacebookLoginFragment;
import com.evberex.fragments.GunaSettingsFragment;
import com.evberex.fragments.MapFragment;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.HashMap;

public abstract class BaseActivity extends ActionBarActivity {

	public static final String LOG_TAG = "BaseActivity";

	/**
	 * Cache of fragments by page key, filled by loadFragment; an unknown key is stored with a null
	 * value.
	 */
	private HashMap<String, BaseFragment> mPages = new HashMap<String, BaseFragment>();
	private DrawerLayout mDrawerLayout;
	private ListView mLeftMenuListView;

	private String mTitleActivity;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Changed only through setCurrentFragment; showFragment skips any fragment that is this same
	 * instance.
	 */
	private BaseFragment mCurrentFragment;

	protected SimpleFacebook mSimpleFacebook;

	// Fragment requested while not logged in, shown again after login
	private BaseFragment fragmentDetoured;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		mSimpleFacebook = SimpleFacebook.getInstance(this);

		setupActionBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result to the Facebook helper, so results from the login screens
		// it opens reach it.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
	}

	private void setupActionBar() {
		// The home button is neither shown as up nor clickable, and the title is set to the app
		// name.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setTitle(getString(R.string.app_name));
	}

	public void getBackOnTrack() {
		// Shows the parked fragment with a fade, no custom animations, no arguments and a back
		// stack entry; the field keeps its value after this call.
		if (fragmentDetoured != null)
			showFragment(fragmentDetoured, FragmentTransaction.TRANSIT_FRAGMENT_FADE, 0, 0, true, null);
	}

	public BaseFragment navigateTo(String page) {
		return navigateTo(page, 0, 0);
	}

	public BaseFragment navigateTo(String page, int pushAnimation, int popAnimation) {
		return navigateTo(page, pushAnimation, popAnimation, true, null);
	}

	/**
	 * Returns the fragment that was actually shown: the login fragment when no one is logged in,
	 * or null when the key is unknown. The arguments go to whichever fragment is shown.
	 */
	public BaseFragment navigateTo(String page, int pushAnimation, int popAnimation, boolean addToBackStack, Bundle arguments) {
		BaseFragment newFragment = loadFragment(page);

		if (newFragment != null) {
			if (!StaticController.isLoggedIn()) {
				fragmentDetoured = newFragment;
				newFragment = loadFragment(Constants.FRAGMENT_FACEBOOK_LOGIN);
				showFragment(newFragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE, pushAnimation, popAnimation, addToBackStack, arguments);
			} else {
				showFragment(newFragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE, pushAnimation, popAnimation, addToBackStack, arguments);
			}
		}
		return newFragment;
	}

	protected void showFragment(BaseFragment newFragment, int transitionStyle, int pushAnimation, int popAnimation, boolean addToBackStack, Bundle arguments) {

		// Skips null and the fragment recorded by setCurrentFragment, so navigating to the current
		// page again adds no transaction.
		if (newFragment != null && newFragment != mCurrentFragment) {
			// A fragment that the manager still holds, as in the back stack, can't take arguments
			// and keeps its own.
			if (newFragment.getFragmentManager() == null)
				newFragment.setArguments(arguments);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// Both values are animation resource ids; if either one is 0, only the transitionStyle
			// animation applies.
			if (pushAnimation > 0 && popAnimation > 0) {
				transaction.setCustomAnimations(pushAnimation, popAnimation, pushAnimation, popAnimation);
			}

			if (addToBackStack)
				transaction.addToBackStack("stack");

			transaction.replace(R.id.content_frame, newFragment);
			transaction.setTransition(transitionStyle);

			// Commits even after the activity has saved its state, so a transaction made at that
			// point can be lost if the activity is recreated.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Creates a fragment the first time a key is requested and returns the same instance
	 * afterwards; the key must not be null because key.equals is called on it.
	 */
	public BaseFragment loadFragment(String key) {
		BaseFragment frag = mPages.get(key);

		if (frag == null) {
			if (key.equals(Constants.FRAGMENT_MAIN)) {
				frag = new MapFragment();
			} else if (key.equals(Constants.FRAGMENT_FACEBOOK_LOGIN)) {
				frag = new FacebookLoginFragment();
			} else if (key.equals(Constants.FRAGMENT_SETTINGS)) {
				frag = new GunaSettingsFragment();
			}

			mPages.put(key, frag);
		}

		return frag;
	}

	public void showLoading() {
	}

	public void hideLoading() {
	}

	public BaseFragment getCurrentFragment() {
		return mCurrentFragment;
	}

	public void setCurrentFragment(BaseFragment currentFragment) {
		this.mCurrentFragment = currentFragment;
	}

}
