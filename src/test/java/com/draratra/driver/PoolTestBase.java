package com.draratra.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.entity.Order;
import com.draratra.driver.fragment.DriverInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The car-pooling driver's way in: log in through the login screen, open the main screen it starts, and reach the
 * orders in the history list (DriverInfoFragment). The SD card is mounted, as the order screens' navigation init
 * and the help recorder need it.
 */
abstract class PoolTestBase extends AppTestBase {
	private int listLoads;

	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void defaultFix() {
		System.clearProperty("baidu.location");
	}

	protected MainActivity loginAndOpenMain(String phone) {
		MainActivity a = openMain(phone);
		waitFor("a location fix", () -> a.lat != 0);
		return a;
	}

	protected MainActivity openMain(String phone) {
		MainActivity a = launch(MainActivity.class, logIn(phone));
		Adapter orders = ((HeaderViewListAdapter) history(a).getAdapter()).getWrappedAdapter();
		listLoads = orders.getCount() > 0 ? 1 : 0;
		orders.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				listLoads++;
			}
		});
		return a;
	}

	/**
	 * The history list once it stops changing by itself: on a fresh install the first load fetches the head image,
	 * and that refresh loads the list once more (replacing its orders and any selection).
	 */
	protected ListView settledHistory(MainActivity main) {
		waitFor("the list's second load", () -> listLoads >= 2);
		return history(main);
	}

	protected ListView history(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof DriverInfoFragment) {
				return (ListView) f.getView().findViewById(R.id.listView);
			}
		}
		throw new AssertionError("no order history page");
	}

	/** The history list's row of order id, once the list shows it. */
	protected int row(ListView list, String id) {
		final int[] at = { -1 };
		waitFor("order " + id + " in the history list", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object o = list.getItemAtPosition(i);
				if (o instanceof Order && ((Order) o).getId().equals(id)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		return at[0];
	}

	/** Taps the order's row and opens the screen the app starts for it. */
	protected <T extends Activity> T openOrder(MainActivity main, String id, Class<T> screen) {
		ListView list = history(main);
		int r = row(list, id);
		list.performItemClick(null, r, r);
		return launch(screen, waitForStart(screen));
	}

	/** Hands an activity's result back to the screen that asked for it, as the system does. */
	protected static void returnResult(Activity from, Activity to, Intent asked) {
		shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
