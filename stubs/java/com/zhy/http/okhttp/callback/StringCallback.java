// Small replacement for okhttputils' StringCallback (not served by any registry): the answer body as a string.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

	public abstract void onResponse(String response, int id);

	public abstract void onError(Call call, Exception e, int id);
}
