package com.evberex;

import android.app.Activity;
import android.view.View;

import com.devspark.appmsg.AppMsg;
import com.evberex.listener.INotificationListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * Formats a unix time in seconds as a local date and time.
	 */
	public static String getCurrentTime(long unixSeconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(unixSeconds * 1000));
	}

	/**
	 * The caller shows the returned message.
	 */
	public static AppMsg showNotification(Activity activity, String text, AppMsg.Style style) {
		return AppMsg.makeText(activity, text, style);
	}

	/**
	 * A message that lasts duration ms and calls notificationTouched when touched; the caller
	 * shows it.
	 */
	public static AppMsg showCancelableNotification(Activity activity, String text, int duration, final INotificationListener listener) {
		AppMsg appMsg = AppMsg.makeText(activity, text, AppMsg.STYLE_CONFIRM);
		appMsg.setDuration(duration);
		appMsg.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.notificationTouched();
			}
		});
		return appMsg;
	}
}
