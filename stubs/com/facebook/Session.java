/* Stand-in for the Facebook SDK's login session: the active session and its access token. */
package com.facebook;

public class Session {

	private static Session activeSession;

	private final String accessToken;

	public Session(String accessToken) {
		this.accessToken = accessToken;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return accessToken.length() > 0;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
