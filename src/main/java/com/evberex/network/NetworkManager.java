/*
 * Holds one app-wide Volley request queue, and an image loader built on that queue, both created
 * on the first getInstance call. Each request is tagged with the caller's class name, so cancelAll
 * can drop every pending request sent from that class.
 */
package com.evberex.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evberex.EvbeRexApplication;

public class NetworkManager {

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private static NetworkManager instance;

	private NetworkManager() {
		this.mRequestQueue = Volley.newRequestQueue(EvbeRexApplication.getAppContext());
		this.mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache(20));
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}
	public void cancelAll(Object caller) {
		mRequestQueue.cancelAll(getCallerId(caller));
	}

	public void execute(Object caller, Request request) {
		request.setTag(getCallerId(caller));
		mRequestQueue.add(request);
	}

	/**
	 * The tag is the class name, so two objects of the same class share one tag.
	 */
	private String getCallerId(Object requestCaller) {
		return requestCaller.getClass().getName();
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
