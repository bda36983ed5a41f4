/*
 * Callback contract for reacting when a notification is touched.
 */
package com.evberex.listener;

public interface INotificationListener {
	void notificationTouched();
}
