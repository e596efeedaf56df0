package com.draratra.driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.draratra.driver.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches StartActivity as the launcher would and follows the app to each screen that
 * it opens by itself, printing the screen's class and saving a screenshot under target/screens/. With
 * -Dlogin=phone:password the saved account logs in by itself, as on a phone where the driver logged in before.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		String login = System.getProperty("login", "");
		if (login.contains(":")) {
			app().getSharedPreferences("version", 0).edit()
					.putString("versionName", com.draratra.driver.util.PublicUtil.getVersionName(app())).commit();
			app().getSharedPreferences("user", 0).edit().putString("phone", login.split(":")[0])
					.putString("password", login.split(":")[1]).commit();
		}
		Activity screen = Robolectric.buildActivity(StartActivity.class, new Intent()).setup().visible().get();
		for (int n = 1; screen != null && n <= 5; n++) {
			show(n, screen);
			Intent next = null;
			long end = System.currentTimeMillis() + 20000;
			while (next == null && System.currentTimeMillis() < end) {
				advance(500);
				next = nextStarted();
			}
			screen = next == null ? null
					: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
							next).setup().visible().get();
		}
	}

	private void show(int n, Activity a) throws Exception {
		advance(500);
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target/screens/" + n + "-" + a.getClass().getSimpleName() + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SCREEN " + n + ": " + a.getClass().getName() + " -> " + f);
	}
}
