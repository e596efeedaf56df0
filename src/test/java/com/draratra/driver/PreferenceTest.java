/*
 * Tests for the listening-preference and order-type screens. Each test drives the screens through
 * their own views after a login, then checks what was saved in one of three ways: by reopening a
 * screen, by reading the home page summary, or by reading the app's shared preferences.
 * preference() must return before a test reads any radio button. pick() works a time picker dialog
 * to its end, so the field it touched shows the result before the next step.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.OrderTypeActivity;
import com.draratra.driver.activity.PreferenceActivity;
import com.draratra.driver.entity.OrderType;
import com.draratra.driver.fragment.MainFragment;

import org.junit.Test;

/** What the driver listens for: the listening preference (index/getset, index/set) and the order types. */
public class PreferenceTest extends AppTestBase {

	private PreferenceActivity preference() {
		PreferenceActivity p = launch(PreferenceActivity.class, new Intent());
		// At least one of the three choices must be checked before the screen counts as loaded.
		// Until then, assertions could read the layout's starting state instead of the saved
		// preference.
		waitFor("the stored preference", () -> p.radio1_0.isChecked() || p.radio1_1.isChecked() || p.radio1_2.isChecked());
		return p;
	}

	/** Opens a time picker, moves its day wheel on by days and answers it with its sure or no-choice button. */
	private void pick(PreferenceActivity p, int field, int days, boolean sure) {
		click(p, field);
		// The picker is a DialogFragment found by its tag. Its dialog exists only after the
		// fragment is added, so the test waits for it first.
		waitFor("the picker", () -> p.getSupportFragmentManager().findFragmentByTag("month_day_hour_minute") != null);
		AlertDialog d = (AlertDialog) ((DialogFragment) p.getSupportFragmentManager()
				.findFragmentByTag("month_day_hour_minute")).getDialog();
		// The first NumberPicker found depth-first is only used to reach its parent. Child 0 of
		// that parent is taken as the day wheel, so this relies on the wheels sharing one parent
		// with the day wheel first.
		NumberPicker day = (NumberPicker) ((ViewGroup) ((NumberPicker) find(d.getWindow().getDecorView())).getParent())
				.getChildAt(0);
		// The wheel moves relative to its current value: days 1 is one day later, and 0 leaves it
		// unchanged.
		day.setValue(day.getValue() + days);
		d.getButton(sure ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		// Waiting for the tag to disappear means the dialog's answer has been applied to the text
		// field before the caller reads it.
		waitFor("the picker to close", () -> p.getSupportFragmentManager().findFragmentByTag("month_day_hour_minute") == null);
	}

	/**
	 * This is a depth-first search that returns the first NumberPicker in child order. It returns
	 * null when the tree has none. For a view that is not a ViewGroup, the loop condition fails at
	 * once.
	 */
	private static View find(View v) {
		if (v instanceof NumberPicker)
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void savedPreferenceIsReadBackByTheHomePage() {
		MainFragment home = MorePages.loginToMain(this, "13800000001").mainFragment;
		// Before any change, the home page shows the 5 km range and the "all" preference.
		waitFor("the home summary", () -> home.tv_mileage.getText().toString().equals("听单范围：5公里"));
		assertEquals("听单偏好：全部", home.tv_preference.getText().toString());
		PreferenceActivity p = preference();
		assertTrue(p.radio1_2.isChecked());
		p.radio1_0.performClick();
		// Choosing the first option hides the appointment time row.
		assertEquals(View.GONE, p.findViewById(R.id.ll_set_yytime).getVisibility());
		click(p, R.id.iv_minus);
		// Two taps take the range from 5 down to 3.
		click(p, R.id.iv_minus);
		click(p, R.id.bt_setting);
		waitForToast("设置成功");
		waitFor("the home summary", () -> home.tv_mileage.getText().toString().equals("听单范围：3公里"));
		assertEquals("听单偏好：实时", home.tv_preference.getText().toString());
		assertEquals(View.GONE, home.tv_yytime.getVisibility());
		// The range is stored as a string under "range" in the "user" preferences.
		assertEquals("3", app().getSharedPreferences("user", 0).getString("range", ""));
		PreferenceActivity again = preference();
		assertTrue(again.radio1_0.isChecked());
		assertEquals("3", text(again, R.id.tv_number));
	}

	@Test
	public void rangeKeepsToOneToFiveOrAll() {
		MainActivity main = MorePages.loginToMain(this, "13800000001");
		PreferenceActivity p = preference();
		// At 5 the plus button is already disabled, so 5 is the upper end.
		assertFalse(p.findViewById(R.id.iv_plus).isEnabled());
		for (int i = 0; i < 4; i++) {
			// Four taps go from 5 to 1, the lower end, where minus turns disabled.
			click(p, R.id.iv_minus);
		}
		assertEquals("1", text(p, R.id.tv_number));
		assertFalse(p.findViewById(R.id.iv_minus).isEnabled());
		assertTrue(p.findViewById(R.id.iv_plus).isEnabled());
		// Checking the box for "all" disables plus even though 1 is below the maximum.
		p.checkbox.performClick();
		assertFalse(p.findViewById(R.id.iv_plus).isEnabled());
		p.radio1_0.performClick();
		click(p, R.id.bt_setting);
		waitForToast("设置成功");
		waitFor("the home summary", () -> main.mainFragment.tv_mileage.getText().toString().equals("听单范围：全部"));
		assertTrue(preference().checkbox.isChecked());
		// "all" takes orders at any distance
		MorePages.newOrder(app());
		waitFor("the order card", () -> MorePages.cardShows(main, "天安门东"));
	}

	@Test
	public void timeWindowComesFromThePicker() {
		logIn("13800000001");
		PreferenceActivity p = preference();
		p.radio1_1.performClick();
		// The second option hides the range row.
		assertEquals(View.GONE, p.findViewById(R.id.ll_range).getVisibility());
		pick(p, R.id.tv_start_time, 1, true);
		String start = text(p, R.id.tv_start_time);
		// Confirming the picker writes the start time as "yyyy-MM-dd HH:mm".
		assertTrue(start, start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The start was moved a day ahead, so an end time left at the current day falls before it.
		// The screen refuses it and keeps the end field's default text.
		pick(p, R.id.tv_end_time, 0, true);
		waitForToast("结束时间不能小于开始时间！");
		assertEquals("到任意的时间", text(p, R.id.tv_end_time));
		// The negative button leaves the end field untouched.
		pick(p, R.id.tv_end_time, 2, false);
		assertEquals("到任意的时间", text(p, R.id.tv_end_time));
		click(p, R.id.bt_setting);
		waitForToast("设置成功");
		PreferenceActivity again = preference();
		assertTrue(again.radio1_1.isChecked());
		assertEquals(start, text(again, R.id.tv_start_time));
		// On a saved start time, the negative button resets the field to its default text.
		pick(again, R.id.tv_start_time, 0, false);
		assertEquals("从现在的时间", text(again, R.id.tv_start_time));
	}

	@Test
	public void chosenOrderTypesAreStoredAndShownNextTime() {
		logIn("13800000001");
		OrderTypeActivity o = launch(OrderTypeActivity.class, new Intent());
		ListView list = (ListView) o.findViewById(R.id.listView);
		// Exactly two order types are listed, and at first only the first one is chosen.
		waitFor("the order types", () -> list.getAdapter().getCount() == 2);
		assertTrue(((OrderType) list.getAdapter().getItem(0)).isChoice());
		assertFalse(((OrderType) list.getAdapter().getItem(1)).isChoice());
		shadowOf(list).performItemClick(0);
		// Each tap flips one type's choice. This reverses the initial state: the first is unchosen
		// and the second chosen.
		shadowOf(list).performItemClick(1);
		click(o, R.id.btn_submit);
		waitForToast("设置成功");
		ListView next = (ListView) launch(OrderTypeActivity.class, new Intent()).findViewById(R.id.listView);
		waitFor("the order types", () -> next.getAdapter().getCount() == 2);
		assertEquals("代驾", ((OrderType) next.getAdapter().getItem(1)).getName());
		assertFalse(((OrderType) next.getAdapter().getItem(0)).isChoice());
		assertTrue(((OrderType) next.getAdapter().getItem(1)).isChoice());
	}
}
