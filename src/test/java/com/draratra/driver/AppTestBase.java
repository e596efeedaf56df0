package com.draratra.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.trace.LBSTraceClient;
import com.draratra.driver.activity.LoginActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.ReceivingOrderDialogActivity;
import com.draratra.driver.activity.StartActivity;
import com.draratra.driver.activity.TransparencyDialog;
import com.draratra.driver.service.MqttService;
import com.draratra.driver.util.Say;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the server stand-in (started here in-process, or one already listening)
 * and the push broker (mosquitto on 127.0.0.1:1883, started by .ci/run). Conscrypt is off so that the JDK's TLS
 * serves the stand-in's HTTPS inside this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
	static StubServer server;

	@Before
	public void resetWorld() throws Exception {
		if (server == null) {
			try {
				server = StubServer.start(443, 80, StubServer.DEFAULT_SEED);
			} catch (BindException alreadyListening) {
				get("https://ride-api.example/stub/reset");
			}
		} else {
			server.reset();
		}
		MainActivity.instance = null;
		MainActivity.isShow = false;
		StartActivity.instance = null;
		TransparencyDialog.instance = null;
		ReceivingOrderDialogActivity.instance = null;
		LBSTraceClient.reset();
	}

	/**
	 * Lets the app's calls of this test settle (their answers run while this test's screens are still there; a second
	 * without a call leaves room for a thread that a pause of the JVM held back after its answer), then
	 * closes the push service's connection and the voice, which the app keeps in static fields across tests.
	 */
	@After
	public void settle() throws Exception {
		if (server != null) {
			waitFor("the app's calls to settle", () -> server.quiet(1000));
		}
		Field client = MqttService.class.getDeclaredField("mClient");
		client.setAccessible(true);
		MqttClient c = (MqttClient) client.get(null);
		client.set(null, null);
		if (c != null) {
			if (c.isConnected()) {
				c.disconnectForcibly(0, 1000);
			}
			c.close();
			// The app's session is kept by the broker (cleanSession false): end it, so no later test gets its pushes.
			MqttClient clean = new MqttClient(c.getServerURI(), c.getClientId(), new MemoryPersistence());
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(true);
			clean.connect(options);
			clean.disconnect();
			clean.close();
		}
		Field tts = Say.class.getDeclaredField("tts");
		tts.setAccessible(true);
		tts.set(null, null);
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (without moving its clock) until the condition holds; 60 s at most. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Moves the main looper's clock on, running what falls due (the app's postDelayed timers). */
	protected void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Logs the driver in through the login screen (seed password); returns the intent of the main screen it opens. */
	protected Intent logIn(String phone) {
		return logIn(phone, "123456");
	}

	protected Intent logIn(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		return waitForStart(MainActivity.class);
	}

	/** The driver's push topic, subscribed at login. */
	protected static String topicOf(String phone) {
		return "$ride-api.example/driver/" + phone;
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity that the app asked to start, or null. */
	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected Intent waitForStart(Class<?> cls) {
		final Intent[] found = new Intent[1];
		waitFor(cls.getSimpleName() + " to start", () -> {
			Intent i;
			while ((i = nextStarted()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	protected void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** A GET to the server stand-in (its /stub/ test hooks). */
	protected static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static JSONObject order(String id) throws Exception {
		return new JSONObject(get("https://ride-api.example/stub/order?id=" + id));
	}

	/** Publishes a push as the backend does: JSON on the driver's topic. */
	protected static void push(String topic, String json) throws Exception {
		MqttClient c = new MqttClient("tcp://push.broker.example:1883", MqttClient.generateClientId(),
				new MemoryPersistence());
		c.connect();
		MqttMessage m = new MqttMessage(json.getBytes(StandardCharsets.UTF_8));
		m.setQos(1);
		c.publish(topic, m);
		c.disconnect();
		c.close();
	}
}
