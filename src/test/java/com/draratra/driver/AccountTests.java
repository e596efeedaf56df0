package com.draratra.driver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.json.JSONObject;

/** Helpers of the log-in and password tests. */
abstract class AccountTests extends AppTestBase {

	/** The live captcha that the server stand-in sent to phone ("" when none). */
	protected static String captcha(String phone) {
		try {
			return new JSONObject(get("https://ride-api.example/stub/captcha?phone=" + phone)).getString("code");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The server's ret for an authenticated call with this id and token. */
	protected static String status(String id, String token) {
		try {
			return new JSONObject(get("https://ride-api.example/xxxs/index.php/sectiondr/index/status?sed_id=" + id + "&token="
					+ token)).getString("ret");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static int count(SQLiteDatabase db, String table) {
		try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}
