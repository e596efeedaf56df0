package com.draratra.driver.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Asynchronous GET of the address last put in url (pictures). Each GET has a loopj client of its own: one client
 * keeps one HttpContext for all its requests, and two pictures fetched at once then use each other's connection.
 */
public class HttpQuest {
	public static String url;

	public static void doGet(AsyncHttpResponseHandler handler) {
		new AsyncHttpClient().get(url, handler);
	}
}
