// Small replacement for afinal's FinalHttp (not served by any registry): multipart POST through OkHttp 3, answers on the main thread.
package net.tsz.afinal;

import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.os.Handler;
import android.os.Looper;

public class FinalHttp {

	private static OkHttpClient client;

	private static synchronized OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient();
		}
		return client;
	}

	public <T> void post(String url, AjaxParams params,
			final AjaxCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Always a multipart body, and null params throw here; afinal accepts null params and
		// sends a URL-encoded form when no file was added.
		Request request = new Request.Builder().url(url)
				.post(params.getBody()).build();
		getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				main.post(new Runnable() {
					public void run() {
						callBack.onFailure(e, 0, e.getMessage());
					}
				});
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(Call call, Response response) {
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
							callBack.onSuccess((T) body);
						} else {
							callBack.onFailure(new IOException("HTTP " + code),
									code, body);
						}
					}
				});
			}
		});
	}
}
