package com.draratra.driver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draratra.driver.activity.ChatActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.db.DatabaseHelper;
import com.draratra.driver.fragment.MainFragment;
import com.draratra.driver.service.MqttService;
import com.draratra.driver.util.Say;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

/** The car-pooling driver logged in through the login screen, with the push service and the main screen running. */
abstract class HomeTestBase extends AppTestBase {
	static int devices;

	MainActivity main;
	MainFragment home;
	/** The driver's push topic (subscribed at login). */
	String topic;

	void startHome() {
		ChatActivity.isShow = false;
		// A new device id each test, so each test has its own client and topic at the broker.
		String deviceId = "h7dev" + (++devices) + "x" + (System.currentTimeMillis() % 100000);
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		topic = topicOf("13800000005");
		Robolectric.buildService(MqttService.class, new Intent(app(), MqttService.class).setAction("MqttService.START"))
				.create().startCommand(0, 1);
		waitFor("the push connection", MqttService::isConnected);

		main = launch(MainActivity.class, logIn("13800000005"));
		waitFor("the home page", () -> main.mainFragment.tv_number != null);
		home = main.mainFragment;
	}

	ListView messages() {
		return (ListView) home.getView().findViewById(R.id.listView);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** What the app's voice (Say) has spoken. */
	static List<String> spoken() throws Exception {
		Field f = Say.class.getDeclaredField("tts");
		f.setAccessible(true);
		return shadowOf((TextToSpeech) f.get(null)).getSpokenTextList();
	}

	/** Rows of the app's info table. */
	int infoRows() {
		DatabaseHelper helper = new DatabaseHelper(app());
		Cursor c = helper.getReadableDatabase().rawQuery("select * from info", null);
		int n = c.getCount();
		c.close();
		helper.close();
		return n;
	}

	/** The list's view at this position (header views count), as its adapter makes it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
