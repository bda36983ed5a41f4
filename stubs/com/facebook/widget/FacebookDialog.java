/*
 * Stand-in for the Facebook SDK's share dialog: presenting it hands name, description and link
 * to the system's ACTION_SEND chooser.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;

public class FacebookDialog {

	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/**
	 * The SDK's present returns a pending call and opens Facebook's share dialog; this one returns
	 * nothing and starts the plain send intent directly.
	 */
	public void present() {
		activity.startActivity(intent);
	}

	public static class ShareDialogBuilder {

		private final Activity activity;
		private String name;
		private String description;
		private String link;

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public FacebookDialog build() {
			Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, name)
					.putExtra(Intent.EXTRA_TEXT, description + " " + link);
			return new FacebookDialog(activity, intent);
		}
	}
}
