/*
 * Shared string keys for the app and its analytics. They cover the page names used for fragment
 * navigation, the action value that marks a GCM alert, the store link that shares end with, and
 * the analytics category and action names.
 */
package com.evberex;

public class Constants {

	// Page keys of BaseActivity.loadFragment
	public static final String FRAGMENT_MAIN = "main";
	public static final String FRAGMENT_FACEBOOK_LOGIN = "facebook_login";
	public static final String FRAGMENT_SETTINGS = "settings";

	// "action" of a GCM message that carries an alert
	public static final String NOTIFICATION_GUNALERT = "gunalert";

	/**
	 * The share text from the map menu ends with this link, which the share test checks.
	 */
	public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.evberex";

	// Google Analytics event names
	public static final String GA_CATEGORY_LOGIN = "login";
	public static final String GA_CATEGORY_MAPS = "maps";
	public static final String GA_ACTION_LOGIN_PRESSED = "login_pressed";
	public static final String GA_ACTION_LOGIN_CHANGED_PREFERENCE = "changed_preference";
	public static final String GA_ACTION_SETTINGS_MENU = "settings_menu";
	public static final String GA_ACTION_SHOUT_MENU = "shout_menu";
	public static final String GA_ACTION_SHARE_FACEBOOK_MENU = "share_facebook_menu";
	public static final String GA_ACTION_INVITE_FACEBOOK_MENU = "invite_facebook_menu";
	public static final String GA_ACTION_REFRESH_MENU = "refresh_menu";
	public static final String GA_ACTION_SHOUT = "shout";
	/**
	 * Sent once a help request has gone out; the map test looks for action=help in the tracker
	 * log.
	 */
	public static final String GA_ACTION_HELP = "help";
	public static final String GA_ACTION_SAFE = "safe";
	public static final String GA_ACTION_REPORT = "report";
}
