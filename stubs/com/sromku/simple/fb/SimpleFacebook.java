/*
 * Stand-in for Simple Facebook, the sign-in and posting service: login opens a Session with a new
 * token; publish and invite log what they are handed and report completion. Nothing leaves the
 * device.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.UUID;

public class SimpleFacebook {

	private static final String TAG = "SimpleFacebook";

	// A reason set here stands for a user who refuses the login: login then fails with it.
	public static String refusal;

	private static SimpleFacebook instance;

	private static int requests;

	public static SimpleFacebook getInstance(Activity activity) {
		if (instance == null) {
			instance = new SimpleFacebook();
		}
		return instance;
	}

	public static SimpleFacebook getInstance() {
		return instance;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public boolean isLogin() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	public void login(OnLoginListener listener) {
		if (refusal != null) {
			listener.onFail(refusal);
			return;
		}
		Session.setActiveSession(new Session(UUID.randomUUID().toString()));
		listener.onLogin();
	}

	public void publish(Feed feed, OnPublishListener listener) {
		Log.i(TAG, "publish: " + feed);
		listener.onComplete("post " + ++requests);
	}

	public void invite(String message, OnInviteListener listener, String data) {
		Log.i(TAG, "invite: " + message);
		listener.onComplete(new ArrayList<String>(), "request " + ++requests);
	}
}
