// Small replacement for okhttputils' OkHttpUtils (not served by any registry): form POST through OkHttp 3, answers on the main thread.
package com.zhy.http.okhttp;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

public class OkHttpUtils {

	private static OkHttpClient client;

	static synchronized OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient();
		}
		return client;
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public static class PostFormBuilder {
		private String url;
		private Map<String, String> headers = new LinkedHashMap<String, String>();
		private Map<String, String> params = new LinkedHashMap<String, String>();

		public PostFormBuilder url(String url) {
			this.url = url;
			return this;
		}

		public PostFormBuilder addHeader(String key, String value) {
			headers.put(key, value);
			return this;
		}

		public PostFormBuilder addParams(String key, String value) {
			params.put(key, value);
			return this;
		}

		public RequestCall build() {
			FormBody.Builder body = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				body.add(e.getKey(), e.getValue());
			}
			Request.Builder request = new Request.Builder().url(url).post(body.build());
			for (Map.Entry<String, String> e : headers.entrySet()) {
				request.addHeader(e.getKey(), e.getValue());
			}
			return new RequestCall(request.build());
		}
	}

	public static class RequestCall {
		private final Request request;

		RequestCall(Request request) {
			this.request = request;
		}

		public void execute(final StringCallback callback) {
			final Handler main = new Handler(Looper.getMainLooper());
			getClient().newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) {
					main.post(new Runnable() {
						public void run() {
							callback.onError(call, e, 0);
						}
					});
				}

				@Override
				public void onResponse(final Call call, Response response) {
					final int code = response.code();
					final String body;
					try {
						body = response.body().string();
					} catch (IOException e) {
						onFailure(call, e);
						return;
					} finally {
						response.close();
					}
					main.post(new Runnable() {
						public void run() {
							if (code >= 200 && code < 300) {
								callback.onResponse(body, 0);
							} else {
								callback.onError(call, new IOException("HTTP " + code), 0);
							}
						}
					});
				}
			});
		}
	}
}
