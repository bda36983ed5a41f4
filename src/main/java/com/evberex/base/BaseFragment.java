package com.evberex.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sromku.simple.fb.SimpleFacebook;

/**
 * A screen hosted by BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

	protected SimpleFacebook mSimpleFacebook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set first, since subclasses use it in their own onCreate
		mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		getBaseActivity().setCurrentFragment(this);
	}

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}
}
