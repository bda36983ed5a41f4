package com.evberex;

import android.os.Bundle;

/**
 * Receives what the push service hands the app: each message and the registration id.
 */
public interface NotificationDeliverer {

	void handleMessage(Bundle msg);

	void handleRegistry(String regId);
}
