package com.draratra.driver.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Asynchronous GET of the address last put in url (pictures), through one shared loopj client.
 */
public class HttpQuest {
	public static String url;
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void doGet(AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}
}
