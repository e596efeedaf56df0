/*
 * Launches every activity that the app manifest declares and checks that each one shows a layout.
 * The manifest is read from source and each activity name is pulled out with a regular expression.
 * Each screen gets an Intent with the extras chosen by its simple class name. The test then
 * asserts that the screen's content frame holds at least one view.
 */
package com.draratra.driver;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.draratra.driver.entity.Order;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every activity of the manifest opens with its layout, given the extras it cannot open without (logged in as a taxi driver). */
public class ScreensTest extends AppTestBase {

	@Test
	public void everyActivityOpensWithItsLayout() throws Exception {
		logIn("13800000001");
		// One order is shared by every order-bearing screen and by the list that PlanActivity
		// receives; its longitude comes before its latitude in each pair.
		Order order = new Order("101", "", "13900000101", "天安门东", "北京站", "现金", "0.00", "1", "0", "1", "", "0.00",
				"", "0", "116.4017", "39.9087", "116.4272", "39.9029", "0", "0", "1", "0", false);
		ArrayList<Order> list = new ArrayList<Order>();
		list.add(order);
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		// Only names written straight after "<activity " match, so an activity tag that starts
		// with another attribute is skipped without failing.
		Matcher m = Pattern.compile("<activity android:name=\"([^\"]+)\"").matcher(manifest);
		while (m.find()) {
			// A relative name is prefixed with the package: ".activity.MainActivity" becomes
			// com.draratra.driver.activity.MainActivity.
			String name = m.group(1).startsWith(".") ? "com.draratra.driver" + m.group(1) : m.group(1);
			Intent intent = new Intent();
			// The switch uses the part after the last dot, and any screen not listed gets an empty
			// Intent.
			switch (name.substring(name.lastIndexOf('.') + 1)) {
			case "PlanActivity": intent.putExtra("list", list).putExtra("type", "start"); break;
			case "ChatActivity": intent.putExtra("phone", "13900000101"); break;
			case "CashSucceedActivity": intent.putExtra("type", "1"); break;
			case "TransparencyDialog": intent.putExtra("other", "0"); break;
			case "TaxiInfoActivity": case "ExpressBusInfoActivity": case "CarPoolingInfoActivity": case "DrivingActivity":
			case "TaxiMeterActivity": case "MeterActivity": case "MeterInfoActivity": case "CancelOrderActivity":
			case "ReceivingOrderDialogActivity":
				intent.putExtra("order", order); break;
			}
			Activity a = launch(Class.forName(name).asSubclass(Activity.class), intent);
			// The class name is the assertion message, so a failure names the screen whose content
			// frame stayed empty.
			assertTrue(name, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		}
	}
}
