package com.draratra.driver.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Small helpers used across the app: loading dialog, version and device id, phone and app state,
 * notifications, list height, base64 of a file, and handing navigation to the AutoNavi app.
 */
public class PublicUtil {

	/** A dialog with a spinner and msg under it, kept up until it is dismissed. */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView textView = new TextView(context);
		textView.setText(msg);
		layout.addView(textView);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		return dialog;
	}

	/** The app's versionName from the manifest. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The app's versionCode from the manifest. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The device's id (Settings.Secure.ANDROID_ID). */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The file at path, base64-encoded. */
	public static String encodeBase64File(String path) throws IOException {
		File file = new File(path);
		FileInputStream in = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		try {
			int read = 0;
			while (read < buffer.length) {
				int n = in.read(buffer, read, buffer.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	/**
	 * Lets the user pick one of labels; the chosen label goes into textView and its id (same
	 * index in ids) into textView's tag.
	 */
	public static void showChoiceAlertDialog(Context context, final String[] labels,
			final String[] ids, final TextView textView, Activity activity) {
		int checked = -1;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equals(textView.getTag())) {
				checked = i;
			}
		}
		new AlertDialog.Builder(activity).setSingleChoiceItems(labels, checked,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						textView.setText(labels[which]);
						textView.setTag(ids[which]);
						dialog.dismiss();
					}
				}).show();
	}

	/** Whether the GPS provider is switched on. */
	public static boolean cheakGPS(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Whether a network connection is up. */
	public static boolean checkNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether a service of the class className is running. */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : services) {
			if (service.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the activity of the class className is the top of the front task. */
	public static boolean isForeground(Context context, String className) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty()
				&& tasks.get(0).topActivity.getClassName().equals(className);
	}

	/** Whether the app's process is not the one in front. */
	public static boolean isBackground(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager
				.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	/** Whether a phone call is ringing or going on. */
	public static boolean isTelephonyCalling(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * Shows a notification (one per id) with the given icon, title and text; tapping it brings the
	 * app to the front.
	 */
	public static void sendNotification(Context context, int icon, String title, String text,
			String id) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(
				"com.draratra.driver.foreground"), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(icon)
				.setTicker(text).setContentTitle(title).setContentText(text)
				.setWhen(System.currentTimeMillis()).setContentIntent(intent)
				.setAutoCancel(true).build();
		manager.notify(id, 0, notification);
	}

	/** Sets listView's height to the sum of its rows and dividers (for a list inside a scroll view). */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			// not laid out yet (e.g. a header of a ListView below the screen): a ListView takes only its own kind
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Whether the app packageName is installed, read from its data directory. */
	public static boolean isInstallByRead(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	/** Starts navigation to (lat, lon) in the AutoNavi app through its "navi" URI. */
	public static void goToNaviActivity(Context context, String sourceApplication, String poiname,
			String lat, String lon, String dev, String style) {
		StringBuilder uri = new StringBuilder("androidamap://navi?sourceApplication=")
				.append(sourceApplication);
		if (poiname != null) {
			uri.append("&poiname=").append(poiname);
		}
		uri.append("&lat=").append(lat).append("&lon=").append(lon).append("&dev=").append(dev)
				.append("&style=").append(style);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage("com.autonavi.minimap");
		context.startActivity(intent);
	}
}
