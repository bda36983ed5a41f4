package com.evberex;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.evberex.activities.HomeActivity;
import com.evberex.controls.PushNotificationsController;

/**
 * Started by the push service with each GCM message: hands its extras to the registered
 * deliverer and shows a notification that opens the app on that message.
 */
public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// No deliverer yet when the push itself started the app
		NotificationDeliverer deliverer = PushNotificationsController.getNotificationDeliverer();
		if (deliverer != null) {
			deliverer.handleMessage(extras);
		}

		Intent open = new Intent(this, HomeActivity.class).putExtras(extras);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.new_alert))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
	}
}
