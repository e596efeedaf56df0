package com.draratra.driver;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;


import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import me.maxwin.view.XListView;

/** Login through the app, calls to the server stand-in as the logged-in driver, and XListView gestures. */
abstract class DriverTestBase extends AppTestBase {

	/** A call to the server stand-in's API as the logged-in driver (its sed_id and token). */
	protected JSONObject api(String route, String... keyValues) throws Exception {
		SharedPreferences user = app().getSharedPreferences("user", 0);
		StringBuilder form = new StringBuilder("sed_id=" + user.getString("id", "") + "&token="
				+ user.getString("token", ""));
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://ride-api.example/xxxs/index.php/" + route)
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A drag down from the top of the list, let go past the header's height. */
	protected static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 110, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 310, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 310, 0));
	}

	private static TextView footer(XListView list) {
		ListAdapter a = list.getAdapter();
		return (TextView) ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
	}

	/** Taps the list's "load more" footer. */
	protected static void loadMore(XListView list) {
		footer(list).performClick();
	}

	protected static String footerText(XListView list) {
		return footer(list).getText().toString();
	}

	/** The rows between the list's headers and its footer. */
	protected static int rows(XListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
