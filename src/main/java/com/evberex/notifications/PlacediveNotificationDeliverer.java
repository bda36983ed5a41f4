/*
 * Routes incoming notification bundles to handlers chosen by the bundle's "action" value, using a
 * map from action name to handler list filled by registerNotification. A registration id is passed
 * on to StaticController.
 */
package com.evberex.notifications;

import android.os.Bundle;

import com.evberex.NotificationDeliverer;
import com.evberex.controls.StaticController;

import java.util.ArrayList;
import java.util.HashMap;

public class PlacediveNotificationDeliverer implements NotificationDeliverer
{

	/**
	 * Each action name keeps its handlers in registration order; a handler added twice for one
	 * action is called twice.
	 */
	private HashMap<String, ArrayList<NotificationHandler>> delivererMap = new HashMap<String, ArrayList<NotificationHandler>>();

	@Override
	public void handleMessage(Bundle msg)
	{
		// A non-String action value throws ClassCastException here; a missing action looks up the
		// null key.
		String type = (String) msg.get("action");

		ArrayList<NotificationHandler> handlers = delivererMap.get(type);
		// With no handlers for the action, the message is dropped silently.
		if (handlers != null)
		{
			for (NotificationHandler hnd : handlers)
			{
				hnd.handleNotification(msg);
			}
		}
	}

	public void registerNotification(String notification,
			NotificationHandler handler)
	{
		ArrayList<NotificationHandler> arr = delivererMap.get(notification);
		if (arr == null)
		{
			arr = new ArrayList<NotificationHandler>();
			delivererMap.put(notification, arr);
		}
		arr.add(handler);
	}

	@Override
	public void handleRegistry(String regId)
	{
		StaticController.setGcmKey(regId);
	}

}
