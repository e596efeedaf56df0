package com.draratra.driver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.db.DatabaseHelper;

/** Shared steps of the more-page tests: log in through the login screen and open the main screen. */
class MorePages {

	static MainActivity loginToMain(AppTestBase t, String phone) {
		return t.launch(MainActivity.class, t.logIn(phone));
	}

	/** A new-order push for order 101 (0.7 km from the default fix) as the push service hands it on: stored, then told. */
	static void newOrder(Context app) {
		ContentValues v = new ContentValues();
		String[] row = { "order_id", "101", "time", "" + System.currentTimeMillis(), "start_place", "天安门东",
				"end_place", "北京站", "slon", "116.4017", "slat", "39.9087", "elon", "116.4272", "elat", "39.9029",
				"number", "1", "yytime", "", "remark", "", "chartered_bus", "0", "p_status", "0", "thank_tip", "0",
				"others", "0", "h_id", "0" };
		for (int i = 0; i < row.length; i += 2) {
			v.put(row[i], row[i + 1]);
		}
		new DatabaseHelper(app).getWritableDatabase().insert("neworder", null, v);
		app.sendBroadcast(new Intent("com.draratra.driver.neworder"));
	}

	/** Whether the main screen's new-order card is up with this pickup. */
	static boolean cardShows(MainActivity main, String startPlace) {
		View card = main.findViewById(R.id.include_rl);
		return card.getVisibility() == View.VISIBLE
				&& ((TextView) card.findViewById(R.id.tv_startPlace)).getText().toString().equals(startPlace);
	}
}
