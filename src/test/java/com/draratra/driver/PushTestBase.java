package com.draratra.driver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.db.DatabaseHelper;
import com.draratra.driver.service.MqttService;
import com.draratra.driver.util.Say;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A driver on the main screen: the push service connected to the broker, logged in through LoginActivity. */
abstract class PushTestBase extends AppTestBase {
	MainActivity main;
	String phone;
	private SQLiteDatabase db;
	private int spokenMark;

	@Before
	public void newDevice() {
		spokenMark = spokenList().size();
		// A device id of its own per test: the push client's id and session are new, nothing queued from another test.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID,
				"d" + Long.toHexString(System.nanoTime()));
	}

	@After
	public void endCountdown() {
		System.clearProperty("baidu.location");
		if (main != null) {
			// Ends the card's countdown thread, which would go on into the next test.
			main.order = null;
			main.notifyContinue();
		}
		if (db != null)
			db.close();
	}

	/** MqttService's client (a private static). */
	static MqttClient mClient() throws ReflectiveOperationException {
		Field f = MqttService.class.getDeclaredField("mClient");
		f.setAccessible(true);
		return (MqttClient) f.get(null);
	}

	/** Starts MqttService as StartActivity does and waits for its connection. */
	ServiceController<MqttService> startPush() {
		MqttService.actionStart(app());
		ServiceController<MqttService> service = Robolectric.buildService(MqttService.class, nextService("MqttService.START"));
		service.create().startCommand(0, 1);
		waitFor("the push connection", MqttService::isConnected);
		return service;
	}

	/** The next service start the app asked for with this action (Robolectric only records them). */
	static Intent nextService(String action) {
		Intent i;
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!action.equals(i.getAction()));
		return i;
	}

	/** Push service, login of the seed driver, and MainActivity as the login opens it, after its first location fix. */
	MainActivity loginAndOpenMain(String phone) {
		startPush();
		main = launch(MainActivity.class, login(phone));
		waitFor("the first location fix", () -> main.p1 != null);
		return main;
	}

	/** Logs the seed driver in through LoginActivity; the intent it opens MainActivity with. */
	Intent login(String phone) {
		this.phone = phone;
		return logIn(phone);
	}

	/** A push on the driver's topic (subscribed at login) as the backend sends it. */
	void pushToDriver(String json) throws Exception {
		push(topicOf(phone), json);
	}

	/** A new-order push of the given type for an order the server holds, built from its stored fields. */
	void pushOrder(String type, String id, String... extra) throws Exception {
		JSONObject o = order(id);
		JSONObject m = new JSONObject().put("type", type);
		for (String k : new String[] { "id", "start_addr", "end_addr", "start_lonlat", "end_lonlat", "number",
				"saymore", "yytime", "others", "chartered_bus", "h_id", "thank_tip" })
			m.put(k, o.optString(k, ""));
		// Money fields come as the card reads them: "0" for none.
		for (String k : new String[] { "h_id", "thank_tip" })
			if (Double.parseDouble(m.getString(k)) == 0)
				m.put(k, "0");
		for (int i = 0; i < extra.length; i += 2)
			m.put(extra[i], extra[i + 1]);
		pushToDriver(m.toString());
	}

	SQLiteDatabase db() {
		if (db == null)
			db = new DatabaseHelper(app()).getReadableDatabase();
		return db;
	}

	/** Order ids in the app's neworder table. */
	List<String> rows() {
		List<String> ids = new ArrayList<String>();
		Cursor c = db().rawQuery("select order_id from neworder", null);
		while (c.moveToNext())
			ids.add(c.getString(0));
		c.close();
		return ids;
	}

	boolean cardShown() {
		return main.findViewById(R.id.include_rl).getVisibility() == View.VISIBLE;
	}

	/** Waits for the order card of order id. */
	void waitForCard(String id) {
		waitFor("the card of order " + id, () -> cardShown() && main.order != null && main.order.getId().equals(id));
	}

	/** A text of the order card (the fragments' layouts hold views of the same ids). */
	String card(int id) {
		return ((TextView) main.findViewById(R.id.include_rl).findViewById(id)).getText().toString();
	}

	/** Whether the app has spoken text (text-to-speech) since the test began. */
	boolean said(String text) {
		List<String> all = spokenList();
		return all.subList(Math.min(spokenMark, all.size()), all.size()).contains(text);
	}

	private static List<String> spokenList() {
		try {
			Field f = Say.class.getDeclaredField("tts");
			f.setAccessible(true);
			TextToSpeech tts = (TextToSpeech) f.get(null);
			return tts == null ? new ArrayList<String>() : shadowOf(tts).getSpokenTextList();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject driver(String id) throws Exception {
		return new JSONObject(get("https://ride-api.example/stub/driver?id=" + id));
	}

	/** A field of the driver as the server holds it. */
	static String driverField(String id, String name) {
		try {
			return driver(id).getString(name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A field of the order as the server holds it. */
	static String orderField(String id, String name) {
		try {
			return order(id).getString(name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
