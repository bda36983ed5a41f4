/*
 * Declares a single no-argument callback, onShow, for implementing classes.
 */
package com.evberex.controls;

public interface INavigator {
	
	public void onShow();

}
