/*
 * Creates one PlacediveWebService on the first call and returns that same instance afterwards.
 */
package com.evberex.network.webservice;

public class PlacediveWebServiceController {


	private static PlacediveWebService webService;
	


	public static PlacediveWebService getWebService() {
		if (webService == null) {
			webService = new PlacediveWebService();
		}
		return webService;
	}
	
	
}
