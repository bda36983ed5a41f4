/*
 * Sends HTTP requests to a base URL given at construction, with each path appended after a slash.
 * get blocks the calling thread and returns the body text. post runs on an AsyncTask and delivers
 * a JSONObject to an IWebHandler. Both read bodies through handleResponse, which yields an empty
 * string for any non-200 status or read failure.
 */
package com.evberex.network.webservice;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericWebService {

	private String url;

	public GenericWebService(String url) {
		this.url = url;
	}

	/**
	 * Returns an empty string on protocol or I/O failure as well as on a non-200 status.
	 */
	public String get(String uri) {
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url + "/" + uri);
		try {
			HttpResponse response = client.execute(httpGet);
			return handleResponse(response);

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
		return "";
	}
	
	public String post(String uri, List<BasicNameValuePair> nameValuePairs, final IWebHandler handler){
		return post(url, uri, nameValuePairs, handler);
	}

	/**
	 * Returns an empty string at once, before the request runs; the result reaches only the
	 * handler.
	 */
	public String post(final String customUrl, final String uri, final List<BasicNameValuePair> nameValuePairs, final IWebHandler handler) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				JSONObject res;
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(customUrl + "/" + uri);
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					// An empty body, as from a non-200 status, makes the JSONObject constructor
					// throw, so the handler gets response ERR.
					String result = handleResponse(response);
					res = new JSONObject(result);
				}
				catch (UnknownHostException e){
					res = new JSONObject();
				    try {
						res.put("response", "NOC"); //NOC = No connectivity
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				catch (Exception e) {
					res = new JSONObject();
				    try {
						res.put("response", "ERR");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				
				// Called from doInBackground, so the handler runs on the background thread, not
				// the main thread.
				if(handler != null){
					handler.handleResponse(res);	
				}
				
				return "";
			}

			@Override
			protected void onPostExecute(String msg){
			}
		}.execute(null, null, null);
		
		return "";
	}

	private String handleResponse(HttpResponse response) {
		String s = "";
		try {
			StringBuilder builder = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				// Lines are joined without newline characters.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
			}
			// Reached only if reading succeeded; any exception leaves s empty.
			s = builder.toString();

		} catch (Exception e) {

		}

		return s;
	}

	protected BasicNameValuePair getPair(String key, String value) {
		return new BasicNameValuePair(key, value);
	}

}
