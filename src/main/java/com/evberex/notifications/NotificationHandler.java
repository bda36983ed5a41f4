/*
 * Callback contract for code that reacts to one delivered notification bundle.
 */
package com.evberex.notifications;

import android.os.Bundle;

public interface NotificationHandler
{

	void handleNotification(Bundle notification);

}
