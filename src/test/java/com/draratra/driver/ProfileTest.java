/*
 * Tests for the driver's profile page (the DriverInfoFragment inside MainActivity) and for
 * InformationActivity, run against the test server's data. profile() opens the main screen and
 * taps the profile tab, then returns once the history list has been reloaded. Other helpers read
 * the history list past its header views (ids, rows) and check which bitmap an ImageView shows, by
 * size. Tests that must avoid a head picture download, and the extra reload that comes with it,
 * first call headPictureCached(). pickFromAlbum() plays the picture chooser and the album's answer
 * back into InformationActivity so an upload starts.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draratra.driver.activity.CarPoolingInfoActivity;
import com.draratra.driver.activity.DrivingActivity;
import com.draratra.driver.activity.ExpressBusInfoActivity;
import com.draratra.driver.activity.HeadImageActivity;
import com.draratra.driver.activity.InformationActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.MoneyInfoActivity;
import com.draratra.driver.activity.SelectPicPopupWindow;
import com.draratra.driver.activity.TaxiInfoActivity;
import com.draratra.driver.entity.Order;
import com.draratra.driver.fragment.DriverInfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import me.maxwin.view.XListView;

/** The "me" page (profile header and order history) and the driver information screen with the head picture. */
public class ProfileTest extends DriverTestBase {

	/** Opens the main screen and swipes to its profile page, which reloads then; returns the page once reloaded. */
	private DriverInfoFragment profile(Intent main) {
		MainActivity a = launch(MainActivity.class, main);
		// If no DriverInfoFragment is found, me stays null and history(me) fails with a
		// NullPointerException. When several match, the last one wins.
		DriverInfoFragment me = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DriverInfoFragment) {
				me = (DriverInfoFragment) f;
			}
		}
		XListView list = history(me);
		waitFor("the history", () -> rows(list) > 0);
		// The first order sits right after the list's header views.
		Object first = list.getAdapter().getItem(list.getHeaderViewsCount());
		click(a, R.id.tv_me);
		// The comparison is by reference, so a reload that brings back the same ids still counts,
		// because the adapter then holds new Order objects.
		waitFor("the reloaded history", () -> list.getAdapter().getItem(list.getHeaderViewsCount()) != first);
		return me;
	}

	/** The head picture cached as the app keeps it once shown, so the profile downloads it (and reloads) no more. */
	private void headPictureCached() throws Exception {
		String url = "http://ride-api.example/xxxs/Public/head/7.png";
		try (InputStream in = new URL(url).openStream()) {
			// The file goes where the app looks for its cached head picture. Together with the
			// matching "head_img" preference, the profile finds the picture already present.
			Files.write(new File(app().getCacheDir(), "head_img.png").toPath(), in.readAllBytes());
		}
		app().getSharedPreferences("info", 0).edit().putString("head_img", url).commit();
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	private static XListView history(Fragment f) {
		return (XListView) f.getView().findViewById(R.id.listView);
	}

	private static List<String> ids(XListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			// Header views come before the orders, so row i is at the header count plus i.
			ids.add(((Order) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).getId());
		}
		return ids;
	}

	/** The bitmap an ImageView shows; null for a drawable that is none (the upload's loading shape). */
	private static Bitmap picture(ImageView v) {
		Drawable d = v.getDrawable();
		// Only a BitmapDrawable yields a bitmap. Any other drawable, or none, gives null, which
		// shows() treats as not showing the size.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static boolean shows(ImageView v, int width, int height) {
		Bitmap b = picture(v);
		return b != null && b.getWidth() == width && b.getHeight() == height;
	}

	@Test
	public void profileShowsTheDriverAndPagesThroughHisHistory() throws Exception {
		headPictureCached();
		DriverInfoFragment me = profile(logIn("13800000001"));
		XListView list = history(me);
		// The first page holds 10 orders, in the server's order starting with 402.
		waitFor("the history", () -> rows(list) == 10);
		waitFor("the header", () -> text(me, R.id.tv_name).equals("张师傅"));
		assertEquals("13800000001", text(me, R.id.tv_phone));
		assertEquals("800.00元", text(me, R.id.tv_money));
		assertEquals("(昨日：5单)", text(me, R.id.tv_old_counts));
		assertEquals("(昨日：150.00元)", text(me, R.id.tv_old_amount));
		assertEquals("98%", text(me, R.id.tv_new_rate));
		assertEquals("(上月：40次)", text(me, R.id.tv_old_route));
		assertEquals("3名", text(me, R.id.tv_ranking));
		assertEquals(4, ((RatingBar) me.getView().findViewById(R.id.ratingBar)).getProgress());
		waitFor("the head picture", () -> shows(me.im_head, 48, 48));
		assertEquals(Arrays.asList("402", "401", "403", "404", "405", "406", "407", "408", "409", "410"), ids(list));

		loadMore(list);
		// The second page adds a single order, 411, for 11 rows. The footer still offers more
		// because the end has not been seen yet.
		waitFor("page 2", () -> rows(list) == 11);
		assertEquals("411", ids(list).get(10));
		assertEquals("查看更多", footerText(list));
		loadMore(list);
		// A further load that brings nothing switches the footer to its end text.
		waitFor("the end of the list", () -> footerText(list).equals("已经到底了"));
	}

	@Test
	public void pullToRefreshShowsANewOrderAndPagesAgain() throws Exception {
		headPictureCached();
		DriverInfoFragment me = profile(logIn("13800000001"));
		XListView list = history(me);
		waitFor("the history", () -> rows(list) == 10);
		loadMore(list);
		waitFor("page 2", () -> rows(list) == 11);
		loadMore(list);
		waitFor("the end of the list", () -> footerText(list).equals("已经到底了"));

		// Robbing order 101 through the API puts it at the head of this driver's history.
		assertEquals("1", api("sectiondr/order/rob", "id", "101").getString("data"));
		pull(list);
		// The pull resets the list to its first page, 10 rows with 101 first, dropping the rows
		// loaded before.
		waitFor("the refreshed history", () -> rows(list) == 10 && ids(list).get(0).equals("101"));
		// The refresh time is written to the "list" preferences under "time" only after this delay
		// passes.
		advance(2000);
		assertFalse(app().getSharedPreferences("list", 0).getString("time", "").isEmpty());
		loadMore(list);
		// After the refresh, page 2 brings two orders (410 and 411), one more than before because
		// 101 joined. That gives 10 + 2 = 12 rows.
		waitFor("page 2 again", () -> rows(list) == 12);
		assertEquals(Arrays.asList("410", "411"), ids(list).subList(10, 12));
	}

	@Test
	public void leavingRightAfterAPullStillNotesTheRefreshTime() throws Exception {
		// The screen is built through a controller so the test can pause, stop and destroy it
		// itself.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, logIn("13800000001")).setup();
		Fragment me = main.get().getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof DriverInfoFragment).findFirst().get();
		XListView list = history(me);
		waitFor("the history", () -> rows(list) > 0);
		pull(list);
		// Waiting until the server has been quiet ensures the pull's request has been answered
		// before the screen is destroyed.
		waitFor("the app's calls", () -> server.quiet(300));
		main.pause().stop().destroy();
		advance(2000);
		// The refresh time is still stored even though the screen was destroyed within the delay.
		assertFalse(app().getSharedPreferences("list", 0).getString("time", "").isEmpty());
	}

	@Test
	public void rowsAndHeaderOpenTheirScreens() throws Exception {
		get("https://ride-api.example/stub/order?id=406&o_type=3"); // a type without a screen
		DriverInfoFragment me = profile(logIn("13800000001"));
		XListView list = history(me);
		waitFor("the history", () -> rows(list) == 10);
		waitFor("the head picture", () -> shows(me.im_head, 48, 48));
		// These are the screens expected for the first five rows, in row order.
		Class<?>[] screens = { TaxiInfoActivity.class, TaxiInfoActivity.class, ExpressBusInfoActivity.class,
				CarPoolingInfoActivity.class, DrivingActivity.class };
		for (int i = 0; i < screens.length; i++) {
			int position = list.getHeaderViewsCount() + i;
			// A row view built by the adapter is passed as the clicked view, with its position as
			// both position and id.
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
			Intent opened = waitForStart(screens[i]);
			// Each opened screen receives the row's Order as the "order" extra.
			assertEquals(ids(list).get(i), ((Order) opened.getSerializableExtra("order")).getId());
		}
		// The sixth row has the order whose type the server changed, so the tap shows an error
		// toast and opens nothing.
		int unknownType = list.getHeaderViewsCount() + 5;
		list.performItemClick(list.getAdapter().getView(unknownType, null, list), unknownType, unknownType);
		assertEquals("订单类型出错", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		me.getView().findViewById(R.id.im_head).performClick();
		Intent head = waitForStart(HeadImageActivity.class);
		// The head picture is handed over as a bitmap in the "draw" extra.
		assertEquals(48, ((Bitmap) head.getParcelableExtra("draw")).getWidth());
		me.getView().findViewById(R.id.ll_header).performClick();
		waitForStart(InformationActivity.class);
		me.getView().findViewById(R.id.ll_income).performClick();
		waitForStart(MoneyInfoActivity.class);
	}

	@Test
	public void informationShowsThePapersAndTheIdPhotoOpensFull() {
		logIn("13800000001");
		InformationActivity info = launch(InformationActivity.class, new Intent());
		waitFor("the papers", () -> text(info, R.id.tv_licence).equals("京A10001"));
		assertEquals("张师傅", text(info, R.id.tv_name));
		assertEquals("110101198001010017", text(info, R.id.tv_identity));
		assertEquals("5座型", text(info, R.id.tv_car_type));
		assertEquals("D1100007", text(info, R.id.tv_driving_license));
		assertEquals("C1100007", text(info, R.id.tv_certificate));
		waitFor("the pictures", () -> shows(info.iv_head, 48, 48) && shows(info.iv_identity, 48, 48));

		click(info, R.id.iv_identity);
		Intent full = waitForStart(HeadImageActivity.class);
		// The default here is true, so reading false proves the identity photo sets the extra to
		// false.
		assertFalse(full.getBooleanExtra("head", true));
		HeadImageActivity photo = launch(HeadImageActivity.class, full);
		// With the extra false, the full screen hides its head view and shows the second image
		// view instead.
		assertEquals(View.GONE, photo.findViewById(R.id.im_head).getVisibility());
		ImageView shown = (ImageView) photo.findViewById(R.id.im_head1);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertTrue(shows(shown, 48, 48));
	}

	@Test
	public void aHeadWhoseCacheIsGoneIsFetchedAgainAndTheIdPhotoNeedsOnlyItsOwnPicture() throws Exception {
		get("https://ride-api.example/stub/driver?id=7&driving_img=");
		logIn("13800000001");
		// The preference names the head picture, but no cached file exists, so the screen has to
		// download it again. The driver's other picture is empty on the server, yet the identity
		// view must still show its own picture.
		app().getSharedPreferences("info", 0).edit()
				.putString("head_img", "http://ride-api.example/xxxs/Public/head/7.png").commit();
		InformationActivity info = launch(InformationActivity.class, new Intent());
		waitFor("the pictures", () -> shows(info.iv_head, 48, 48) && shows(info.iv_identity, 48, 48));
	}

	/** Picks a file in the album for the information screen, as the picture chooser lets the driver do. */
	private void pickFromAlbum(InformationActivity info, File picture) {
		click(info, R.id.iv_head);
		// The chooser is launched from the intent the information screen started, then closed by
		// its album button.
		SelectPicPopupWindow chooser = launch(SelectPicPopupWindow.class, waitForStart(SelectPicPopupWindow.class));
		click(chooser, R.id.btn_pick_photo);
		assertTrue(chooser.isFinishing());
		// After the chooser closes, the information screen itself asks the album for a picture.
		ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The album's answer comes back as RESULT_OK with the file's URI as data.
		shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	@Test
	public void aNewHeadPictureIsUploadedAndShownHereAndOnTheProfile() throws Exception {
		DriverInfoFragment me = profile(logIn("13800000001"));
		waitFor("the profile's head picture", () -> shows(me.im_head, 48, 48));
		InformationActivity info = launch(InformationActivity.class, new Intent());
		waitFor("the papers", () -> text(info, R.id.tv_licence).equals("京A10001"));
		waitFor("the head picture", () -> shows(info.iv_head, 48, 48));
		File picture = File.createTempFile("head", ".png");
		// A 30 by 20 picture can be told apart from the server's 48 by 48 one.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", picture);

		pickFromAlbum(info, picture);
		// The head view stays disabled during the upload. It is enabled again, showing the new
		// picture, once the upload ends.
		waitFor("the new head picture", () -> shows(info.iv_head, 30, 20) && info.iv_head.isEnabled());
		assertEquals(View.VISIBLE, info.findViewById(R.id.tv_click).getVisibility());
		// The profile page picks up the new picture without being reopened.
		waitFor("the new picture on the profile", () -> shows(me.im_head, 30, 20));
		String url = api("Sectiondr/index/driverInfo").getJSONObject("data").getString("head_img");
		// The server now stores a head_img under its upload path.
		assertTrue(url, url.contains("/xxxs/Public/upload/"));
	}

	@Test
	public void aFailedUploadSaysSoAndLeavesTheServersPicture() throws Exception {
		logIn("13800000001");
		InformationActivity info = launch(InformationActivity.class, new Intent());
		waitFor("the papers", () -> text(info, R.id.tv_licence).equals("京A10001"));
		waitFor("the head picture", () -> shows(info.iv_head, 48, 48));
		// An empty file makes the upload fail.
		pickFromAlbum(info, File.createTempFile("empty", ".png"));
		waitForToast("上传失败");
		waitFor("the upload to end", () -> info.iv_head.isEnabled());
		assertEquals(View.VISIBLE, info.findViewById(R.id.tv_click).getVisibility());
		// The server keeps the earlier picture's address.
		assertTrue(api("Sectiondr/index/driverInfo").getJSONObject("data").getString("head_img").endsWith("head/7.png"));
	}

	/** With real decoding (the legacy stand-in decodes anything): the server keeps a file that is no picture. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUploadedFileThatIsNoPictureEndsWithTheDefaultHead() throws Exception {
		logIn("13800000001");
		InformationActivity info = launch(InformationActivity.class, new Intent());
		waitFor("the papers", () -> text(info, R.id.tv_licence).equals("京A10001"));
		waitFor("the head picture", () -> shows(info.iv_head, 48, 48));
		File notAPicture = File.createTempFile("head", ".png");
		Files.write(notAPicture.toPath(), "not a picture".getBytes("UTF-8"));
		pickFromAlbum(info, notAPicture);
		// The server accepts the file, but it does not decode, so the screen falls back to its 64
		// by 64 default head.
		waitFor("the default head", () -> shows(info.iv_head, 64, 64));
		waitFor("the upload to end", () -> info.iv_head.isEnabled());
		assertEquals(View.VISIBLE, info.findViewById(R.id.tv_click).getVisibility());
	}
}
