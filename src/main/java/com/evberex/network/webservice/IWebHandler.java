/*
 * Receives a POST reply as JSON, or an object carrying an error code.
 */
package com.evberex.network.webservice;

import org.json.JSONObject;

public interface IWebHandler {
	public void handleResponse(JSONObject response);
}
