/*
 * Talks to the driver back end over HTTPS for the driver app's screens: login, session checks,
 * order handling, meter fares, work and line status, preferences, bank and withdrawal data,
 * version checks and the head image. Most methods read the session id and token that requestLogin
 * writes into the "user" preferences, post them with extra form fields from a new background
 * thread, and check the "ret" field of the JSON reply for "200". Results reach the screen through
 * runOnUiThread on the Activity passed to the constructor, often by casting it to the screen type
 * that asked. Several methods call others, such as requestOrder to reload an order after it
 * changes, and downBitmap to fetch and cache the head image.
 */
package com.draratra.driver.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.draratra.driver.R;
import com.draratra.driver.activity.AddBankCardActivity;
import com.draratra.driver.activity.AllLineActivity;
import com.draratra.driver.activity.CancelOrderDialog;
import com.draratra.driver.activity.CarPoolingInfoActivity;
import com.draratra.driver.activity.CashInfoActivity;
import com.draratra.driver.activity.CashSucceedActivity;
import com.draratra.driver.activity.ChangePasswordActivity;
import com.draratra.driver.activity.CheakActivity;
import com.draratra.driver.activity.DrivingActivity;
import com.draratra.driver.activity.ExpressBusInfoActivity;
import com.draratra.driver.activity.ForceUpdateDialog;
import com.draratra.driver.activity.ForgetActivity;
import com.draratra.driver.activity.GuideActivity;
import com.draratra.driver.activity.InformationActivity;
import com.draratra.driver.activity.LoginActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.MeterActivity;
import com.draratra.driver.activity.MeterInfoActivity;
import com.draratra.driver.activity.MoneyInfoActivity;
import com.draratra.driver.activity.PreferenceActivity;
import com.draratra.driver.activity.QueueActivity;
import com.draratra.driver.activity.RepasswordActivity;
import com.draratra.driver.activity.SettingsActivity;
import com.draratra.driver.activity.StartActivity;
import com.draratra.driver.activity.TaxiInfoActivity;
import com.draratra.driver.activity.TaxiMeterActivity;
import com.draratra.driver.activity.UpdateDialog;
import com.draratra.driver.adapter.OrderTypeAdapter;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.entity.Line;
import com.draratra.driver.entity.MoneyInfo;
import com.draratra.driver.entity.Order;
import com.draratra.driver.entity.OrderType;
import com.draratra.driver.fragment.DriverInfoFragment;
import com.draratra.driver.fragment.MainFragment;
import com.draratra.driver.service.MqttService;
import com.draratra.driver.util.BitmapUtil;
import com.draratra.driver.util.HttpQuest;
import com.draratra.driver.util.HttpsUtil;
import com.draratra.driver.util.JsonUtil;
import com.draratra.driver.util.PublicUtil;
import com.draratra.driver.view.SlideShowView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance is bound to one Context; its methods return at once and deliver every result later,
 * on the UI thread, through toasts, broadcasts, started activities or calls on the calling screen.
 */
public class RequestBusiness {
	/**
	 * Used for preferences, the cache directory, broadcasts, starting activities and as the
	 * Context argument that each JsonUtil and HttpsUtil call needs.
	 */
	private Context context;
	/**
	 * Set only when the constructor's Context is an Activity and null otherwise, so any method
	 * that posts through runOnUiThread or calls finish needs an Activity to have been passed in.
	 */
	private Activity activity;

	/**
	 * Value sent as "workst" by requestChangeWorkStatus to go on duty; requsetCheak also treats a
	 * "dstatus" of "0" as on duty.
	 */
	public static final String STATUS_WORKING = "0";
	/**
	 * Value sent as "workst" to go off duty; requestChangeWorkStatus calls diswork when it
	 * matches.
	 */
	public static final String STATUS_DISWORK = "1";

	/**
	 * Keeps the Context and, if it is an Activity, the same object cast, so UI posting and
	 * finishing work without a cast at each call site.
	 */
	public RequestBusiness(Context context) {
		this.context = context;
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	/**
	 * Sends the current position to the server through OkHttp instead of HttpsUtil, with a Basic
	 * Authorization header built from the stored phone and password plus the usual id and token
	 * fields; callers in this class pass longitude first, then latitude.
	 */
	public void requestLonlat(String lon, String lat) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String phone = sp.getString("phone", "");
		String password = sp.getString("password", "");
		// Both values come from the "user" preferences written by requestLogin; before any login
		// both default to empty, so the credential string is just ":".
		String authorization = phone + ":" + password;
		// NO_WRAP keeps the encoded value free of line breaks; the default flags end the output
		// with a newline, which a header value cannot hold.
		String auth = Base64.encodeToString(authorization.getBytes(),
				Base64.NO_WRAP);
		// The call is asynchronous, so this method returns before the server answers; the reply is
		// only logged and an error is dropped, so nothing on screen depends on it.
		OkHttpUtils.post()
				.url("https://ride-api.example/" + "xxxs/index.php/Sectiondr/Lonlat/lonlat")
				.addHeader("Authorization", "Basic " + auth)
				.addParams("id", sp.getString("id", ""))
				.addParams("token", sp.getString("token", ""))
				.addParams("lat", lat).addParams("lon", lon).build()
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						Log.i("HTTPS TEST", response);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
					}

				});
	}

	/**
	 * Posts a topic and message to the share endpoint on a background thread and, when "ret" is
	 * "200", shows the server's "msg" as a toast.
	 */
	public void requestShare(final String topic, final String msg) {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("topic", topic));
					params.add(new BasicNameValuePair("msg", msg));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/user/addshare",
									600, params);
					// Any other "ret" value leaves no trace on screen; only the success case
					// reaches the UI.
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						// Toasts and view changes have to run on the main thread, so results from
						// this worker thread are posted through runOnUiThread.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										context,
										JsonUtil.throughNameGetValue(context,
												result, "msg"),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Fetches the slide show entries and hands three arrays of equal length to the SlideShowView
	 * once "ret" is "200".
	 */
	public void requestShowImage(final SlideShowView slideshowView) {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/user/showimage",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						// The "data" field is a JSON array; each element string is read again for
						// its own fields, so index i in the three arrays below always describes
						// the same entry.
						String datas[] = JsonUtil
								.jsonArrayToStringArray(data);
						String[] imageUrls = new String[datas.length];
						String[] linkUrls = new String[datas.length];
						String[] titles = new String[datas.length];
						for (int i = 0; i < datas.length; i++) {
							// Keys are mapped as written: "url" fills the image array and
							// "img_url" fills the link array.
							imageUrls[i] = JsonUtil.throughNameGetValue(
									context, datas[i], "url");
							linkUrls[i] = JsonUtil.throughNameGetValue(context,
									datas[i], "img_url");
							titles[i] = JsonUtil.throughNameGetValue(context,
									datas[i], "title");
						}
						// showView is a view call, so it runs on the UI thread after all three
						// arrays are filled.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								slideshowView.showView(imageUrls, linkUrls,
										titles);
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Asks the server how many orders are left open and, if any, opens CancelOrderDialog with that
	 * count inside the message.
	 */
	public void requestUnfinished() {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/user/checkOrder",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						final String data = JsonUtil.throughNameGetValue(
								context, result, "data");
						// An empty "data" means nothing is open and no dialog appears; any other
						// value is placed into the message as the count.
						if (!data.equals("")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(context,
											CancelOrderDialog.class);
									intent.putExtra("msg", "您有" + data
											+ "个未完成订单!");
									intent.putExtra("btn", "知道了");
									// REORDER_TO_FRONT brings an existing CancelOrderDialog
									// forward instead of stacking a second copy.
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									// Started from the stored Context; this runs inside
									// runOnUiThread, so the Context is the Activity held in
									// activity.
									context.startActivity(intent);
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Fills the caller's list with the names in the order queue and tells QueueActivity to
	 * refresh; on a failed "ret" it shows the server's message instead.
	 */
	public void requestQueue(final List<String> list) {
		new Thread() {

			@Override
			public void run() {
				final SharedPreferences sp = context.getSharedPreferences(
						"user", Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/user/getOrder",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						String[] datas = JsonUtil.jsonArrayToStringArray(data);
						for (int i = 0; i < datas.length; i++) {
							// Entries are numbered from 1 in server order: a reply with two
							// elements adds "1." and "2." each followed by that element's "name",
							// appended after whatever the list already holds.
							list.add(i + 1
									+ "."
									+ JsonUtil.throughNameGetValue(context,
											datas[i], "name"));
						}
						// The cast means this method may only be called with a QueueActivity as
						// its Context.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								((QueueActivity) activity).updateAdapter();
							}
						});
					} else {
						// Any "ret" other than "200" shows the server's "msg" and leaves the list
						// as it was.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										context,
										JsonUtil.throughNameGetValue(context,
												result, "msg"),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Registers a device code with the server and keeps retrying every 10 seconds until "ret" is
	 * "200" or a non-I/O error ends the loop.
	 */
	public void requestChangeDeviceId(final String deviceId) {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("dcode", deviceId));
					String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/user/changeD",
									600, params);
					// A reply other than "200" waits 10 seconds on this thread and then calls the
					// method again, which starts a fresh thread; this thread then ends, so at most
					// one attempt is active at a time.
					if (!JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						// sleep here is Thread.sleep, called from inside the anonymous Thread
						// subclass; an interrupt reaches the general Exception handler and stops
						// the retries.
						sleep(10000);
						requestChangeDeviceId(deviceId);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// A network failure follows the same 10 second wait and retry as a rejected
					// reply, so the loop also survives a lost connection.
					try {
						sleep(10000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					requestChangeDeviceId(deviceId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Tells the server the driver has reached the pickup point for order id, sending the current
	 * position; a loading dialog covers the request.
	 */
	public void requestArrive(final String id) {
		// The dialog is built and shown on the calling thread before the worker starts, so this
		// method must be called from the UI thread.
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("id", id));
					// The position is read from the static MainActivity.instance as "lat,lon",
					// latitude first; that instance has to exist or the request fails before it is
					// sent.
					params.add(new BasicNameValuePair("rtaddr",
							MainActivity.instance.lat + ","
									+ MainActivity.instance.lon));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(context, "https://ride-api.example/"
									+ "xxxs/index.php/sectiondr/order/arrive",
									600, params);
					// The server's "msg" is shown whatever "ret" holds, so success and refusal
					// look alike except for their text.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									context,
									JsonUtil.throughNameGetValue(context,
											result, "msg"), Toast.LENGTH_SHORT)
									.show();
						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Dismissing in finally closes the dialog on success and on every caught
					// exception.
					dialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Cancels order id on the driver's side with the given reason; on success it broadcasts the
	 * showmain action with type 1 and closes the current screen.
	 */
	public void requestCancelOrder(final String message, final String id) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("id", id));
					params.add(new BasicNameValuePair("message", message));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/order/dcancle",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										context,
										JsonUtil.throughNameGetValue(context,
												result, "msg"), Toast.LENGTH_SHORT).show();
								// The broadcast carries type 1 to whatever receiver listens for
								// it, and finish closes the order screen only after the toast has
								// been queued, so the message still shows.
								Intent intent = new Intent(
										"com.draratra.driver.showmain");
								intent.putExtra("type", 1);
								context.sendBroadcast(intent);
								activity.finish();
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										context,
										JsonUtil.throughNameGetValue(context,
												result, "msg"), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Reports that the express bus order id has been paid and then either closes the meter screen
	 * with a result or, on the info screen, refreshes the order.
	 */
	public void requestExpressBusCharge(final String id) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("id", id));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/order/zhuanMoney",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// What happens on success depends on which screen asked:
								// MeterActivity returns a result, ExpressBusInfoActivity shows the
								// message and reloads the order, and any other screen sees
								// nothing.
								if (activity instanceof MeterActivity) {
									((MeterActivity) activity).finishWithResult();
								} else if (activity instanceof ExpressBusInfoActivity) {
									Toast.makeText(
											context,
											JsonUtil.throughNameGetValue(
													context, result, "msg"), Toast.LENGTH_SHORT)
											.show();
									// requestOrder fetches the order again so the info screen
									// shows its new payment state.
									requestOrder(id);
								}
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										context,
										JsonUtil.throughNameGetValue(context,
												result, "msg"), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Sends a taxi fare with a payment type for order id; the success path mirrors
	 * requestExpressBusCharge but for TaxiMeterActivity and TaxiInfoActivity.
	 */
	public void requestCharge(final String type, final String id,
			final String money) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("id", id));
					params.add(new BasicNameValuePair("type", type));
					params.add(new BasicNameValuePair("money", money));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/order/TaxiMoney",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// TaxiMeterActivity closes with a result; TaxiInfoActivity shows
								// the message and reloads the order through requestOrder; other
								// screens do nothing.
								if (activity instanceof TaxiMeterActivity) {
									((TaxiMeterActivity) activity).finishWithResult();
								} else if (activity instanceof TaxiInfoActivity) {
									Toast.makeText(
											context,
											JsonUtil.throughNameGetValue(
													context, result, "msg"), Toast.LENGTH_SHORT)
											.show();
									requestOrder(id);
								}
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										context,
										JsonUtil.throughNameGetValue(context,
												result, "msg"), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Saves the order-listening preferences (the lisen, meter, start and end time fields) and then
	 * broadcasts a settings refresh.
	 */
	public void requestPreferenceSetting(final String lisen, final String meter,
			final String starttime, final String endtime) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("lisen", lisen));
					params.add(new BasicNameValuePair("meter", meter));
					params.add(new BasicNameValuePair("starttime", starttime));
					params.add(new BasicNameValuePair("endtime", endtime));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/index/set",
									600, params);
					// There is no "ret" check here: the toast and the refresh broadcast happen for
					// any reply that arrives.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									context,
									JsonUtil.throughNameGetValue(context,
											result, "msg"), Toast.LENGTH_SHORT)
									.show();
							// Receivers of the settingrefresh action reload their view of the
							// preferences, typically by calling requestPreference again.
							Intent intent = new Intent(
									"com.draratra.driver.settingrefresh");
							context.sendBroadcast(intent);
						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			};
		}.start();

	}

	/**
	 * Reads the listening preferences and shows them on PreferenceActivity or on MainActivity's
	 * main fragment, also caching "range" in the "user" preferences.
	 */
	public void requestPreference() {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/index/getset",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						final String lispref = JsonUtil.throughNameGetValue(
								context, data, "lispref");
						final String range = JsonUtil.throughNameGetValue(
								context, data, "range");
						// range is stored before the UI is touched, so code reading "range" from
						// preferences sees the new value even if no screen matches below.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("range", range);
						editor.commit();
						final String lisstartime = JsonUtil.throughNameGetValue(
								context, data, "lisstartime");
						final String lisendtime = JsonUtil.throughNameGetValue(
								context, data, "lisendtime");
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// On the preference screen each value selects a control; the radio
								// order differs from the value order, so check the mapping below
								// before changing the layout.
								if (activity instanceof PreferenceActivity) {
									PreferenceActivity aty = (PreferenceActivity) activity;
									// lispref "0" checks radio1_2, "1" checks radio1_0 and "2"
									// checks radio1_1; any other value changes no radio button.
									if (lispref.equals("0")) {
										aty.radio1_2.setChecked(true);
									} else if (lispref.equals("1")) {
										aty.radio1_0.setChecked(true);
									} else if (lispref.equals("2")) {
										aty.radio1_1.setChecked(true);
									}
									// A range of "0" ticks the checkbox; any other value is shown
									// as the number and judgeMinusOrPlus is called so the plus and
									// minus controls match it.
									if (range.equals("0")) {
										aty.checkbox.setChecked(true);
									} else {
										aty.tv_number.setText(range);
										aty.judgeMinusOrPlus();
									}
									if (!lisstartime.equals("")) {
										aty.tv_start_time.setText(lisstartime);
									}
									if (!lisendtime.equals("")) {
										aty.tv_end_time.setText(lisendtime);
									}
								} else if (activity instanceof MainActivity){
									// On the main screen the same values drive visibility and
									// labels on the fragment, whose views must already exist when
									// this runs.
									MainFragment fragment = ((MainActivity)activity).mainFragment;
									fragment.tv_server_taxi.setVisibility(View.VISIBLE);
									String preference;
									// lispref "0" shows the mileage, yy and yytime views, "1"
									// hides the yy pair, and "2" hides the mileage view; other
									// values leave visibility as it was.
									if (lispref.equals("0")) {
										preference = "全部";
										fragment.tv_preference.setText("听单偏好："+preference);
										fragment.tv_mileage.setVisibility(View.VISIBLE);
										fragment.tv_yy.setVisibility(View.VISIBLE);
										fragment.tv_yytime.setVisibility(View.VISIBLE);
									} else if (lispref.equals("1")) {
										preference = "实时";
										fragment.tv_preference.setText("听单偏好："+preference);
										fragment.tv_mileage.setVisibility(View.VISIBLE);
										fragment.tv_yy.setVisibility(View.GONE);
										fragment.tv_yytime.setVisibility(View.GONE);
									} else if (lispref.equals("2")) {
										preference = "预约";
										fragment.tv_preference.setText("听单偏好："+preference);
										fragment.tv_mileage.setVisibility(View.GONE);
										fragment.tv_yy.setVisibility(View.VISIBLE);
										fragment.tv_yytime.setVisibility(View.VISIBLE);
									}
									// A range of "0" is shown as the all-range label; for example,
									// a range of "5" is shown as 5 followed by the kilometre unit.
									if (range.equals("0")) {
										fragment.tv_mileage.setText("听单范围"+"：全部");
									}else{
										fragment.tv_mileage.setText("听单范围"+"："+range+"公里");
									}
									// An empty start or end time is replaced by fixed wording, so
									// the line always has two ends joined by the dash separator.
									String start = lisstartime.equals("") ?"从现在的时间":lisstartime;
									String end = lisendtime.equals("") ?"到任意的时间":lisendtime;
									fragment.tv_yytime.setText(start + " —— "+ end);
								}
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// A network failure shows the generic hint, waits 5 seconds and tries again;
					// other exceptions end the request.
					toastHint();
					try {
						sleep(5000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// The retry is posted to the UI thread because requestPreference creates and
					// shows a new loading dialog, which must happen there.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							requestPreference();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Sends the chosen order type as "take_type" and shows the server's message, whatever "ret"
	 * is.
	 */
	public void requestOrderTypeChange(final String type) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("take_type", type));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(context, "https://ride-api.example/"
									+ "xxxs/index.php/Sectiondr/order/takeorder",
									600, params);
					final String msg = JsonUtil.throughNameGetValue(context,
							result, "msg");
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Loads the order types the driver may take into the caller's list and tells the adapter to
	 * redraw.
	 */
	public void requestOrderType(final List<OrderType> list,
			final OrderTypeAdapter adapter) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(context, "https://ride-api.example/"
									+ "xxxs/index.php/Sectiondr/order/alloworder",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						String[] datas = JsonUtil.jsonArrayToStringArray(data);
						for (int i = 0; i < datas.length; i++) {
							String id = JsonUtil.throughNameGetValue(context,
									datas[i], "id");
							String name = JsonUtil.throughNameGetValue(context,
									datas[i], "name");
							String is_choose = JsonUtil.throughNameGetValue(
									context, datas[i], "is_choose");
							// Only an "is_choose" of exactly "1" marks a type as chosen; empty or
							// any other value leaves it unchosen.
							boolean isChoice = false;
							if (is_choose.equals("1")) {
								isChoice = true;
							}
							OrderType type = new OrderType(id, name, isChoice);
							// Types are appended to whatever the list already holds; the adapter
							// is notified once after the loop.
							list.add(type);
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Loads the fare rules for the given order and passes them to MeterInfoActivity.setText.
	 */
	public void requestMeterInfo(final MeterInfoActivity aty,
			final Order order) {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("oid", order.getId()));
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/Money/fee_rule",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						// Server keys map to arguments as follows: start_price, time_rate, rate,
						// long_fee_rate and long_fee become the five setText values in that order.
						final String start_money = JsonUtil
								.throughNameGetValue(context, data,
										"start_price");
						final String all_time = JsonUtil.throughNameGetValue(
								context, data, "time_rate");
						final String all_mileage = JsonUtil
								.throughNameGetValue(context, data, "rate");
						final String all_long = JsonUtil.throughNameGetValue(
								context, data, "long_fee_rate");
						final String long_much = JsonUtil.throughNameGetValue(
								context, data, "long_fee");
						// Posting goes through the constructor's activity, while the update goes
						// to the aty argument; the two are expected to be the same screen.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								aty.setText(start_money, all_time, all_mileage,
										all_long, long_much);
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Asks the server for the final fare of an order (end set to "1") and opens MeterActivity with
	 * the breakdown, waiting for its result.
	 */
	public void requestMeterEnd(final String meter, final Order order) {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("meter", meter));
					params.add(new BasicNameValuePair("oid", order.getId()));
					// end=1 is what separates this final calculation from requestMeter, which
					// calls the same compute endpoint without it.
					params.add(new BasicNameValuePair("end", "1"));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/Money/compute",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						final String money = JsonUtil.throughNameGetValue(
								context, data, "money");
						final String start_price = JsonUtil
								.throughNameGetValue(context, data,
										"start_price");
						final String lmileage = JsonUtil.throughNameGetValue(
								context, data, "lmileage");
						final String lengthCosts = JsonUtil
								.throughNameGetValue(context, data,
										"lengthCosts");
						final String time = JsonUtil.throughNameGetValue(
								context, data, "time");
						final String tmoney = JsonUtil.throughNameGetValue(
								context, data, "tmoney");
						// Only ExpressBusInfoActivity and DrivingActivity open the meter screen;
						// from any other screen a successful reply is dropped.
						if (activity instanceof ExpressBusInfoActivity) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(context,
											MeterActivity.class);
									intent.putExtra("money", money);
									intent.putExtra("start_price", start_price);
									intent.putExtra("lmileage", lmileage);
									intent.putExtra("lengthCosts", lengthCosts);
									intent.putExtra("time", time);
									intent.putExtra("tmoney", tmoney);
									intent.putExtra("order", order);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									// Request code 1057 must match what the calling activity
									// checks in its result handler, for example when MeterActivity
									// finishes through finishWithResult.
									activity.startActivityForResult(intent,
											1057);
									// ExpressBusInfoActivity keeps a static dialog; it is closed
									// here only if showing, so a dialog that was never opened
									// causes no error.
									if (ExpressBusInfoActivity.dialog.isShowing()) {
										ExpressBusInfoActivity.dialog.dismiss();
									}
								}
							});
						} else if (activity instanceof DrivingActivity) {
							// The driving screen gets the same extras and request code but has no
							// static dialog to close.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(context,
											MeterActivity.class);
									intent.putExtra("money", money);
									intent.putExtra("start_price", start_price);
									intent.putExtra("lmileage", lmileage);
									intent.putExtra("lengthCosts", lengthCosts);
									intent.putExtra("time", time);
									intent.putExtra("tmoney", tmoney);
									intent.putExtra("order", order);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									activity.startActivityForResult(intent,
											1057);
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Fetches the running fare for order oid and hands it, split into whole and fraction parts, to
	 * the express bus or driving screen, then asks that screen to refresh its order.
	 */
	public void requestMeter(final String meter, final String oid) {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("meter", meter));
					params.add(new BasicNameValuePair("oid", oid));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/Money/compute",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						// split takes a regular expression, so the dot is escaped; "23.50" becomes
						// "23" and "50".
						String[] moneys = JsonUtil.throughNameGetValue(context,
								data, "money").split("\\.");
						final String money1 = moneys[0];
						// The fraction part keeps its dot: "23.50" gives ".50", while a whole
						// amount such as "23" gives an empty string.
						final String money2 = moneys.length > 1 ? "." + moneys[1] : "";
						final String start_price = JsonUtil
								.throughNameGetValue(context, data,
										"start_price");
						final String start_mileage = JsonUtil
								.throughNameGetValue(context, data,
										"start_mileage");
						final String lmileage = JsonUtil.throughNameGetValue(
								context, data, "lmileage");
						final String lengthCosts = JsonUtil
								.throughNameGetValue(context, data,
										"lengthCosts");
						final String time = JsonUtil.throughNameGetValue(
								context, data, "time");
						final String tmoney = JsonUtil.throughNameGetValue(
								context, data, "tmoney");
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Both screens receive the same eight values in the same order and
								// then refreshOrder; other screens ignore the reply.
								if (activity instanceof ExpressBusInfoActivity) {
									((ExpressBusInfoActivity) activity)
											.setMetet(money1, money2,
													start_mileage, start_price,
													lmileage, lengthCosts, time,
													tmoney);
								((ExpressBusInfoActivity)activity).refreshOrder();
								} else if (activity instanceof DrivingActivity) {
									((DrivingActivity) activity).setMetet(
											money1, money2, start_mileage,
											start_price, lmileage, lengthCosts,
											time, tmoney);
								((DrivingActivity)activity).refreshOrder();
								}
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// A network failure retries at once, with no wait, on a new thread.
					requestMeter(meter, oid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Switches route state through the statusInfo endpoint; "1" calls route(true) and "0" calls
	 * disroute(true) on MainActivity once the server accepts.
	 */
	public void requestRount(final MainActivity aty, final String way) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					// statusInfo is shared by several methods; the literal "msg" value picks the
					// action: "way" here, "switchover", "limit", "work" and "inversion" elsewhere
					// in this class.
					params.add(new BasicNameValuePair("msg", "way"));
					params.add(new BasicNameValuePair("way", way));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/user/statusInfo",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Any way value other than "1" or "0" gets a successful reply but
								// no screen change.
								if (way.equals("1")) {
									aty.route(true);
								} else if (way.equals("0")) {
									aty.disroute(true);
								}
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										context,
										JsonUtil.throughNameGetValue(context,
												result, "msg"), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Loads the driver's profile for InformationActivity, fills its text fields, and shows the
	 * head image from the cache or the network and the identity image from the network.
	 */
	public void requestDriverInfo(final InformationActivity aty) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/index/driverInfo",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						final String head_img = JsonUtil.throughNameGetValue(
								context, data, "head_img");
						final String identity_img = JsonUtil
								.throughNameGetValue(context, data,
										"identity_img");
						final String driving_img = JsonUtil
								.throughNameGetValue(context, data,
										"driving_img");
						final String phone = JsonUtil.throughNameGetValue(
								context, data, "phone");
						final String name = JsonUtil.throughNameGetValue(
								context, data, "name");
						final String identity = JsonUtil.throughNameGetValue(
								context, data, "identity");
						final String licence = JsonUtil.throughNameGetValue(
								context, data, "licence");
						// The car type number from the server is shown with a fixed seat-count
						// suffix appended.
						final String type_car = JsonUtil.throughNameGetValue(
								context, data, "type_car") + "座型";
						final String driving_license = JsonUtil
								.throughNameGetValue(context, data,
										"driving_license");
						final String certificate = JsonUtil.throughNameGetValue(
								context, data, "certificate");
						// The "info" preferences hold "head_img", the URL of the image currently
						// stored as head_img.png in the cache directory.
						final SharedPreferences sp1 = context
								.getSharedPreferences("info",
										Context.MODE_PRIVATE);
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								aty.setText(phone, name, identity, licence,
										type_car, driving_license, certificate);
								// A non-empty URL that differs from the stored one means the cache
								// is out of date, so the image is downloaded; downBitmap then
								// rewrites the file and the stored URL together.
								if (!head_img.equals("")
										&& !sp1.getString("head_img", "")
												.equals(head_img)) {
									downBitmap(head_img, aty.iv_head, head_img);
									System.out.println("网络获取");
								} else if (!head_img.equals("")
										&& sp1.getString("head_img", "")
												.equals(head_img)) {
									// Same URL as stored: the cached file is used if it exists.
									File dir = context.getCacheDir();
									File file = new File(dir, "head_img.png");
									// The stored URL is cleared and the image downloaded again,
									// because the key says the file exists while it does not.
									if (!file.exists()) {
										SharedPreferences.Editor editor = sp1
												.edit();
										editor.putString("head_img", "");
										editor.commit();
										downBitmap(head_img, aty.iv_head, head_img);
									} else {
										// The whole file is read into a buffer sized from its
										// length and then decoded.
										FileInputStream inputFile = null;
										byte[] buffer = null;
										try {
											inputFile = new FileInputStream(
													file);
											buffer = new byte[(int) file
													.length()];
											inputFile.read(buffer);
											inputFile.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										// Decoding is sampled to about 200 by 200, enough for the
										// small head view.
										Bitmap bitmap = BitmapUtil
												.decdecodeSampledBitmapFromByte(
														buffer, 200, 200);
										aty.iv_head.clearAnimation();
										aty.iv_head.setImageBitmap(bitmap);
										System.out.println("本地获取");
									}
								} else if (head_img.equals("")) {
									// An empty URL means the driver has no head image: the default
									// picture is shown and any cached file is deleted, so a later
									// image is not mixed up with an old one.
									aty.iv_head.clearAnimation();
									aty.iv_head
											.setImageResource(R.drawable.im_default_head);
									File dir = context.getCacheDir();
									File file = new File(dir, "head_img.png");
									if (file.exists()) {
										file.delete();
									}
								}
								// The identity image is not cached; it is loaded from the Public
								// path each time the screen loads.
								if (!identity_img.equals("")) {
									showBitmap("http://ride-api.example/"+"xxxs/Public/"+identity_img,
											aty.iv_identity);
								}
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Uploads the image at path as the driver's head image, broadcasting upload state to listeners
	 * and showing the stored result in view through downBitmap.
	 */
	public void uploadFile(final String path, final ImageView view) {
		final Intent intent = new Intent("com.draratra.driver.uploadhead");
		new Thread() {
			public void run() {
				// The uploadhead broadcast with "load" marks the start; every path that reaches
				// the UI ends with an "end" broadcast from the failed runnable or from downBitmap.
				intent.putExtra("upload", "load");
				context.sendBroadcast(intent);
				String newPath = path;
				File file = new File(path);
				// Files over 1024*1024 bytes (1,048,576) are passed through
				// BitmapUtil.handlerImage first, whose returned path is uploaded instead; for
				// example a 2 MB photo is handled, while a 900 KB one is sent as is.
				if (file.length() > 1024*1024) {
					newPath = BitmapUtil.handlerImage(newPath);
				}
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 上传失败：提示并结束上传状态
				Runnable failed = new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, "上传失败",
								Toast.LENGTH_LONG).show();
						intent.putExtra("upload", "end");
						context.sendBroadcast(intent);
					}
				};
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					// The file is sent as a Base64 string inside the form body, not as a multipart
					// part.
					params.add(new BasicNameValuePair("head_img",
							PublicUtil.encodeBase64File(newPath)));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/user/head",
									600, params);
					// This endpoint reports success with "status" equal to "1", not with the "ret"
					// field checked elsewhere.
					if (JsonUtil.throughNameGetValue(context, result, "status")
							.equals("1")) {
						final String url = JsonUtil.throughNameGetValue(
								context, result, "url");
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The download uses the full Public/upload URL, but the relative
								// url is what downBitmap stores as the cache key.
								downBitmap("https://ride-api.example/"+"xxxs/Public/upload/"
										+ url, view, url);
							}
						});
					} else {
						// A refused upload runs the same failure runnable as a network error, so
						// listeners get their "end" broadcast.
						activity.runOnUiThread(failed);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Network errors end the upload state the same way; other exceptions are only
					// printed.
					activity.runOnUiThread(failed);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Binds an Alipay account name; closes the screen when the server answers "200" with data "1".
	 */
	public void requsetAddAlipay(final String name) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("alipay", name));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/bank/balipay",
									600, params);
					final String data = JsonUtil.throughNameGetValue(context,
							result, "data");
					final String msg = JsonUtil.throughNameGetValue(context,
							result, "msg");
					// A "ret" of "200" with any data other than "1" shows the message and keeps
					// the screen open; other "ret" values show nothing.
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						if (data.equals("1")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, msg,
											Toast.LENGTH_SHORT).show();
									activity.finish();
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, msg,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} finally {
					dialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Binds bank card bcard under bank b_id; success handling mirrors requsetAddAlipay.
	 */
	public void requsetAddBank(final String b_id, final String bcard) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("b_id", b_id));
					params.add(new BasicNameValuePair("bcard", bcard));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/bank/bcard",
									600, params);
					final String data = JsonUtil.throughNameGetValue(context,
							result, "data");
					final String msg = JsonUtil.throughNameGetValue(context,
							result, "msg");
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						if (data.equals("1")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, msg,
											Toast.LENGTH_SHORT).show();
									activity.finish();
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, msg,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} finally {
					dialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Fetches the list of banks and opens a choice dialog that writes the chosen one into the
	 * screen's choose-bank view.
	 */
	public void requsetBankInfo(final AddBankCardActivity aty) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在拉取数据");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/bank/get_bank",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						String[] datas = JsonUtil.jsonArrayToStringArray(data);
						// ids and bank are parallel: the dialog shows bank[i] and the screen can
						// recover ids[i] for the same choice.
						final String[] ids = new String[datas.length];
						final String[] bank = new String[datas.length];
						for (int i = 0; i < datas.length; i++) {
							ids[i] = JsonUtil.throughNameGetValue(context,
									datas[i], "id");
							bank[i] = JsonUtil.throughNameGetValue(context,
									datas[i], "name");
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								PublicUtil.showChoiceAlertDialog(context, bank,
										ids, aty.tv_choose_bank, aty);
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} finally {
					dialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Checks the installed version name against the server: a stopped version gets a forced
	 * update, other cases either continue the start-up login or offer an update, depending on the
	 * calling screen.
	 */
	public void requsetVersions() {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					// No session fields are sent, so this works before login.
					params.add(new BasicNameValuePair("version", "安卓司机端"));
					params.add(new BasicNameValuePair("version_number",
							PublicUtil.getVersionName(context)));
					Log.i("HTT", PublicUtil.getVersionName(context));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Passenger_v_1_3/Common/getVersion",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						final String url_address = JsonUtil
								.throughNameGetValue(context, data,
										"url_address");
						final String update_content = JsonUtil
								.throughNameGetValue(context, data,
										"update_content");
						// The "stop" field holding the fixed stop marker string forces
						// ForceUpdateDialog from any screen, and StartActivity does not go on to
						// log in.
						if (JsonUtil
								.throughNameGetValue(context, data, "stop")
								.equals("停用")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(context,
											ForceUpdateDialog.class);
									intent.putExtra("content",
											"您的版本已停用，请更新后再使用，谢谢");
									intent.putExtra("url", url_address);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									context.startActivity(intent);
								}
							});
						} else {
							// On the start screen a usable version goes straight on to login; no
							// update dialog is shown there.
							if (context instanceof StartActivity) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										((StartActivity) context).login();
									}
								});
							}
							// MainActivity and SettingsActivity show the update text and link in
							// UpdateDialog.
							if (context instanceof MainActivity
									|| context instanceof SettingsActivity) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Intent intent = new Intent(context,
												UpdateDialog.class);
										intent.putExtra("content",
												update_content);
										intent.putExtra("url", url_address);
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										context.startActivity(intent);
									}
								});
							}
						}
					} else if (JsonUtil.throughNameGetValue(context, result,
							"ret").equals("500")) {
						// A "ret" of "500" means no newer version: SettingsActivity shows the
						// up-to-date notice and StartActivity still goes on to log in.
						if (context instanceof SettingsActivity) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(context,
											CancelOrderDialog.class);
									intent.putExtra("msg", "已是最新版本");
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									context.startActivity(intent);
								}
							});
						}
						if (context instanceof StartActivity) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									((StartActivity) context).login();
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Network errors show the hint and retry every 10 seconds from this thread; no
					// dialog is involved, so the retry can start here.
					toastHint();
					try {
						sleep(10000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					requsetVersions();
				}

			};
		}.start();
	}

	/**
	 * Runs the account check for CheakActivity, writing two result lines and then calling
	 * cheakFinish.
	 */
	public void requsetCheak(final CheakActivity aty) {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/index/status",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						String cstatus = JsonUtil.throughNameGetValue(context,
								data, "cstatus");
						final String dstatus = JsonUtil.throughNameGetValue(
								context, data, "dstatus");
						// Only cstatus "2" counts as a normal account, shown in gray; any other
						// value is shown in red as abnormal.
						if (cstatus.equals("2")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									aty.tv_result_three.setTextColor(context
											.getResources().getColor(
													R.color.gray));
									aty.tv_result_three.setText("帐号状态正常");
									aty.tv_result_three.setVisibility(View.VISIBLE);
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									aty.tv_result_three.setTextColor(context
											.getResources().getColor(
													R.color.hint_red));
									aty.tv_result_three.setText("帐号状态异常，请联系客服");
									aty.tv_result_three.setVisibility(View.VISIBLE);
								}
							});
						}

						// dstatus "0" means on duty, the same value as STATUS_WORKING; anything
						// else shows the off-duty warning.
						if (dstatus.equals("0")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									aty.tv_result_four.setTextColor(context
											.getResources().getColor(
													R.color.gray));
									aty.tv_result_four.setText("设置正常，正在上班");
									aty.tv_result_four.setVisibility(View.VISIBLE);
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									aty.tv_result_four.setTextColor(context
											.getResources().getColor(
													R.color.hint_red));
									aty.tv_result_four.setText("您处于下班状态，上班后才可听单");
									aty.tv_result_four.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// A network error writes the same connection error into both lines in red.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							aty.tv_result_three.setTextColor(context
									.getResources().getColor(R.color.hint_red));
							aty.tv_result_three.setText("连接服务器异常，若网络连接正常，请联系客服");
							aty.tv_result_three.setVisibility(View.VISIBLE);
							aty.tv_result_four.setTextColor(context
									.getResources().getColor(R.color.hint_red));
							aty.tv_result_four.setText("连接服务器异常，若网络连接正常，请联系客服");
							aty.tv_result_four.setVisibility(View.VISIBLE);
						}
					});
				} finally {
					// cheakFinish is posted from finally, so it runs after success, after a
					// non-200 reply that leaves both lines unchanged, and after a network error.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							aty.cheakFinish();
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Switches the driver to line circuit_id through statusInfo ("switchover"), then broadcasts a
	 * line refresh and shows the server message.
	 */
	public void requsetChooseLine(final String circuit_id) {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					// "switchover" selects the line switch action on the shared statusInfo
					// endpoint.
					params.add(new BasicNameValuePair("msg", "switchover"));
					params.add(new BasicNameValuePair("circuit_id", circuit_id));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/user/statusInfo",
									600, params);
					// The refresh broadcast goes out for any reply, so listeners reload line data
					// even when the switch was refused.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(
									"com.draratra.driver.linerefresh");
							context.sendBroadcast(intent);
							Toast.makeText(
									context,
									JsonUtil.throughNameGetValue(context,
											result, "msg"), Toast.LENGTH_LONG)
									.show();
						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				}
			};
		}.start();
	}

	/**
	 * Sends the logout request with the current session; the reply is not read.
	 */
	public void requsetExit() {
		// Read before the thread starts: the exit broadcast sent right after this call clears "user".
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sed_id", sp.getString("id", "")));
		params.add(new BasicNameValuePair("token", sp.getString("token", "")));
		new Thread() {

			public void run() {
				try {
					// The result is discarded; only a network failure is reported, through
					// toastHint.
					HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/index/logout",
									600, params);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				}
			}
		}.start();
	}

	/**
	 * Changes the password of the logged-in driver with the old password, new password and a
	 * captcha code; a data value of "1" broadcasts remotelogin.
	 */
	public void requsetChangePwd(final ChangePasswordActivity aty,
			final String oldPwd, final String newPwd, final String code) {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("password", oldPwd));
					params.add(new BasicNameValuePair("xpassword", newPwd));
					params.add(new BasicNameValuePair("valcode", code));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/index/modPassword",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						final String data = JsonUtil.throughNameGetValue(
								context, result, "data");
						final String msg = JsonUtil.throughNameGetValue(
								context, result, "msg");
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Data "1" sends the remotelogin broadcast with an empty type so
								// the app can return to login with the new password; the toast
								// shows in both cases.
								if (data.equals("1")) {
									Intent intent = new Intent();
									intent.putExtra("type", "");
									intent.setAction("com.draratra.driver.remotelogin");
									context.sendBroadcast(intent);
								}
								Toast.makeText(context, msg, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				}
			}
		}.start();
	}

	/**
	 * Resets the password for phone without a session, the last step of the forgotten-password
	 * flow; success closes RepasswordActivity.
	 */
	public void requsetChangePwd(final RepasswordActivity aty,
			final String phone, final String newPwd) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					// type "2" marks the no-session reset; requsetCaptcha(phone) sends the same
					// marker when requesting the code.
					params.add(new BasicNameValuePair("type", "2"));
					params.add(new BasicNameValuePair("phone", phone));
					params.add(new BasicNameValuePair("xpassword", newPwd));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/index/modPassword",
									600, params);
					final String msg = JsonUtil.throughNameGetValue(context,
							result, "msg");
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT)
										.show();
								// The reset screen closes only after a "200" reply; otherwise it
								// stays so the user can try again.
								aty.finish();
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				}
			}
		}.start();
	}

	/**
	 * Requests a captcha for the logged-in driver, identified by session id and token; the reply
	 * is ignored.
	 */
	public void requsetCaptcha() {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/index/sendCaptcha",
									600, params);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				}
			}
		}.start();
	}

	/**
	 * Requests a captcha by phone number with type "2", for use before login; the reply is
	 * ignored.
	 */
	public void requsetCaptcha(final String phone) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("phone", phone));
					params.add(new BasicNameValuePair("type", "2"));
					HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/index/sendCaptcha",
									600, params);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				}
			}
		}.start();
	}

	/**
	 * Checks the captcha code for phone; on "200" it opens RepasswordActivity with the phone and
	 * closes ForgetActivity, otherwise it shows the server message.
	 */
	public void requsetVerify(final ForgetActivity aty, final String phone,
			final String code) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("phone", phone));
					params.add(new BasicNameValuePair("valcode", code));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/index/verify",
									600, params);
					final String msg = JsonUtil.throughNameGetValue(context,
							result, "msg");
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The phone travels as an extra so the next screen can send it
								// with the new password.
								Intent intent = new Intent(context,
										RepasswordActivity.class);
								intent.putExtra("phone", phone);
								context.startActivity(intent);
								aty.finish();
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				}
			}
		}.start();
	}

	/**
	 * Loads every line the driver may run plus the current one and passes them to
	 * AllLineActivity.setList.
	 */
	public void requsetAllLine(final AllLineActivity aty) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在拉取数据");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("msg", "circuit"));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/user/info",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						String circuit = JsonUtil.throughNameGetValue(context,
								data, "circuit");
						String cirnow = JsonUtil.throughNameGetValue(context,
								data, "cirnow");
						// cirnow is a nested object; its "id" marks which line is current.
						final String nowId = JsonUtil.throughNameGetValue(
								context, cirnow, "id");
						String circuits[] = JsonUtil
								.jsonArrayToStringArray(circuit);
						Line[] lines = new Line[circuits.length];
						for (int i = 0; i < circuits.length; i++) {
							String id = JsonUtil.throughNameGetValue(context,
									circuits[i], "id");
							String start_addr = JsonUtil.throughNameGetValue(
									context, circuits[i], "start_addr");
							String end_addr = JsonUtil.throughNameGetValue(
									context, circuits[i], "end_addr");
							boolean isTrun = false;
							// A line is marked current when its id equals cirnow's id; with no
							// match none is marked.
							if (id.equals(nowId)) {
								isTrun = true;
							}
							lines[i] = new Line(id, start_addr, end_addr,
									isTrun);
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								aty.setList(lines);
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				} finally {
					// cancel dismisses the loading dialog on success, refusal and network failure.
					dialog.cancel();
				}
			};
		}.start();
	}

	/**
	 * Requests a withdrawal of money through channel type and, on data "1", opens
	 * CashSucceedActivity with the amount, type and account label.
	 */
	public void requsetCash(final String type, final String money,
			final String user) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在拉取数据");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					// The server field names differ from the arguments: the channel is sent as
					// "sort" and the amount as "num".
					params.add(new BasicNameValuePair("sort", type));
					params.add(new BasicNameValuePair("num", money));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/bank/tixian",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						final String data = JsonUtil.throughNameGetValue(
								context, result, "data");
						final String msg = JsonUtil.throughNameGetValue(
								context, result, "msg");
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A "200" reply with data other than "1" shows the message and
								// keeps the screen open.
								if (data.equals("1")) {
									Intent intent = new Intent(context,
											CashSucceedActivity.class);
									intent.putExtra("money", money);
									intent.putExtra("type", type);
									intent.putExtra("user", user);
									context.startActivity(intent);
									activity.finish();
								} else {
									Toast.makeText(context, msg,
											Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				} finally {
					dialog.cancel();
				}
			};
		}.start();
	}

	/**
	 * Loads the bound bank card (type "0") or Alipay account (type "1") for CashInfoActivity along
	 * with the "tixian" value passed to setEnter.
	 */
	public void requsetCashInfo(final CashInfoActivity aty, final String type) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在拉取数据");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("type", type));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/bank/entrance",
									600, params);
					// Any reply other than "200" ends the thread here; finally still cancels the
					// dialog and the screen is left as it was.
					if (!JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						return;
					}
					final String data = JsonUtil.throughNameGetValue(context,
							result, "data");
					// tixian is read from the top level of the reply, not from data.
					final String tixian = JsonUtil.throughNameGetValue(context,
							result, "tixian");
					// An empty data means nothing is bound, so the screen shows the bind prompt
					// and the no-argument setEnter.
					if (type.equals("0")) {
						if (!data.equals("")) {
							String bank = JsonUtil.throughNameGetValue(context,
									data, "bank");
							String bcard = JsonUtil.throughNameGetValue(context,
									data, "bcard");
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									aty.setText(bank, bcard);
									aty.tv_hint.setVisibility(View.VISIBLE);
									aty.setEnter(tixian);
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The unbound case shows a fixed prompt in both text slots and
									// does not reveal the hint.
									aty.setText("您还没绑定银行卡", "点击绑定");
									aty.setEnter();
								}
							});
						}
					} else if (type.equals("1")) {
						// The Alipay branch passes account then name to setText, while the bank
						// branch passes bank then card number.
						if (!data.equals("")) {
							String name = JsonUtil.throughNameGetValue(context,
									data, "name");
							String alipay = JsonUtil.throughNameGetValue(
									context, data, "alipay");
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									aty.setText(alipay, name);
									aty.tv_hint.setVisibility(View.VISIBLE);
									aty.setEnter(tixian);
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									aty.setText("您还没绑定支付宝", "点击绑定");
									aty.setEnter();
								}
							});

						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				} finally {
					dialog.cancel();
				}
			};
		}.start();
	}

	/**
	 * Loads one page of the money history for MoneyInfoActivity, choosing a list by type: "4" all,
	 * "5" cash income, "2" online income, "3" payments.
	 */
	public void requsetMoneyList(final MoneyInfoActivity aty,
			final String type, final int page) {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("type", type));
					params.add(new BasicNameValuePair("page", page + ""));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/bank/moneyInfo",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {

						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						// totalPage is read from the top level and parsed as an integer only when
						// page is above 1, so a missing value matters only past the first page.
						final String totalPage = JsonUtil
								.throughNameGetValue(context, result,
										"totalPage");
						// Type "4" combines an income list and a payment list from data into one
						// array.
						if (type.equals("4")) {
							String incomeList = JsonUtil.throughNameGetValue(
									context, data, "incomeList");
							String incomeLists[] = JsonUtil
									.jsonArrayToStringArray(incomeList);
							MoneyInfo moneyInfos1[] = new MoneyInfo[incomeLists.length];
							for (int i = 0; i < incomeLists.length; i++) {
								String info = incomeLists[i];
								// Income rows show "amount" with a plus sign, "time" as the time,
								// "phone" and "pay_type" as the status.
								String money = "+"
										+ JsonUtil.throughNameGetValue(context,
												info, "amount");
								String time = JsonUtil.throughNameGetValue(
										context, info, "time");
								String phone = JsonUtil.throughNameGetValue(
										context, info, "phone");
								String status = JsonUtil.throughNameGetValue(
										context, info, "pay_type");
								MoneyInfo moneyInfo = new MoneyInfo(money,
										time, phone, status);
								moneyInfos1[i] = moneyInfo;
							}

							String payList = JsonUtil.throughNameGetValue(
									context, data, "payList");
							String[] payLists = JsonUtil
									.jsonArrayToStringArray(payList);
							MoneyInfo moneyInfos2[] = new MoneyInfo[payLists.length];
							for (int i = 0; i < payLists.length; i++) {
								String info = payLists[i];
								// Payment rows reuse MoneyInfo differently: "num" with a minus
								// sign, "edittime" as the time, "sort" in the phone slot and
								// "status" as the status.
								String money = "-"
										+ JsonUtil.throughNameGetValue(context,
												info, "num");
								String time = JsonUtil.throughNameGetValue(
										context, info, "edittime");
								String phone = JsonUtil.throughNameGetValue(
										context, info, "sort");
								String status = JsonUtil.throughNameGetValue(
										context, info, "status");
								MoneyInfo moneyInfo = new MoneyInfo(money,
										time, phone, status);
								moneyInfos2[i] = moneyInfo;
							}
							// Income rows come first, then payments: three income rows and two
							// payments give five rows with payments at positions 3 and 4.
							final MoneyInfo[] infos = new MoneyInfo[moneyInfos1.length
									+ moneyInfos2.length];
							System.arraycopy(moneyInfos1, 0, infos, 0,
									moneyInfos1.length);
							System.arraycopy(moneyInfos2, 0, infos,
									moneyInfos1.length, moneyInfos2.length);
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Page 1 replaces the list, pages 2 up to totalPage are
									// appended, and a page above totalPage ends loading; with
									// totalPage "3", page 4 calls loadingEnd. A page of 0 or less
									// matches none of the branches.
									if (page == 1) {
										System.out.println("all" + page);
										aty.setAllMoney(infos);
										aty.getAllListview()
												.stopLoadMore();
									} else if (page > 1
											&& page <= Integer
													.parseInt(totalPage)) {
										aty.addAllMoney(infos);
										aty.getAllListview()
												.stopLoadMore();
									} else if (page > Integer
											.parseInt(totalPage)) {
										aty.getAllListview()
												.loadingEnd();
									}
								}
							});

						} else if (type.equals("5")) {
							// Type "5" reads data itself as the array of income rows, built the
							// same way as the income rows above.
							String incomeLists[] = JsonUtil
									.jsonArrayToStringArray(data);
							final MoneyInfo moneyInfos[] = new MoneyInfo[incomeLists.length];
							for (int i = 0; i < incomeLists.length; i++) {
								String info = incomeLists[i];

								String money = "+"
										+ JsonUtil.throughNameGetValue(context,
												info, "amount");
								String time = JsonUtil.throughNameGetValue(
										context, info, "time");
								String phone = JsonUtil.throughNameGetValue(
										context, info, "phone");
								String status = JsonUtil.throughNameGetValue(
										context, info, "pay_type");
								MoneyInfo moneyInfo = new MoneyInfo(money,
										time, phone, status);
								moneyInfos[i] = moneyInfo;
							}
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (page == 1) {
										System.out.println("Income" + page);
										aty.setCashIncomeMoney(moneyInfos);
										aty.getCashIncomeListview()
												.stopLoadMore();
									} else if (page > 1
											&& page <= Integer
													.parseInt(totalPage)) {
										aty.addCashIncomeMoney(moneyInfos);
										aty.getCashIncomeListview()
												.stopLoadMore();
									} else if (page > Integer
											.parseInt(totalPage)) {
										aty.getCashIncomeListview()
												.loadingEnd();
									}
								}
							});
						} else if (type.equals("2")) {
							// Type "2" uses the same income layout but fills the online income
							// list.
							String incomeLists[] = JsonUtil
									.jsonArrayToStringArray(data);
							final MoneyInfo moneyInfos[] = new MoneyInfo[incomeLists.length];
							for (int i = 0; i < incomeLists.length; i++) {
								String info = incomeLists[i];

								String money = "+"
										+ JsonUtil.throughNameGetValue(context,
												info, "amount");
								String time = JsonUtil.throughNameGetValue(
										context, info, "time");
								String phone = JsonUtil.throughNameGetValue(
										context, info, "phone");
								String status = JsonUtil.throughNameGetValue(
										context, info, "pay_type");
								MoneyInfo moneyInfo = new MoneyInfo(money,
										time, phone, status);
								moneyInfos[i] = moneyInfo;
							}

							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (page == 1) {
										System.out.println("Income" + page);
										aty.setOnlineIncomeMoney(moneyInfos);
										aty.getOnlineIncomeListview()
												.stopLoadMore();
									} else if (page > 1
											&& page <= Integer
													.parseInt(totalPage)) {
										aty.addOnlineIncomeMoney(moneyInfos);
										aty.getOnlineIncomeListview()
												.stopLoadMore();
									} else if (page > Integer
											.parseInt(totalPage)) {
										aty.getOnlineIncomeListview()
												.loadingEnd();
									}
								}
							});
						} else if (type.equals("3")) {
							// Type "3" uses the payment layout and fills the payment list.
							String[] payLists = JsonUtil
									.jsonArrayToStringArray(data);
							final MoneyInfo moneyInfos[] = new MoneyInfo[payLists.length];
							for (int i = 0; i < payLists.length; i++) {
								String info = payLists[i];
								String money = "-"
										+ JsonUtil.throughNameGetValue(context,
												info, "num");
								String time = JsonUtil.throughNameGetValue(
										context, info, "edittime");
								String phone = JsonUtil.throughNameGetValue(
										context, info, "sort");
								String status = JsonUtil.throughNameGetValue(
										context, info, "status");
								MoneyInfo moneyInfo = new MoneyInfo(money,
										time, phone, status);
								moneyInfos[i] = moneyInfo;
							}

							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (page == 1) {
										System.out.println("pay" + page);
										aty.setPayMoney(moneyInfos);
										aty.getPayListview()
												.stopLoadMore();
									} else if (page > 1
											&& page <= Integer
													.parseInt(totalPage)) {
										aty.addPayMoney(moneyInfos);
										aty.getPayListview()
												.stopLoadMore();
									} else if (page > Integer
											.parseInt(totalPage)) {
										aty.getPayListview()
												.loadingEnd();
									}
								}
							});
						}

					} else if (JsonUtil.throughNameGetValue(context, result,
							"ret").equals("500")) {
						// A "ret" of "500" ends loading on the list that matches type, so the list
						// stops asking for more pages.
						if (type.equals("4")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									aty.getAllListview()
											.loadingEnd();
								}
							});
						} else if (type.equals("5")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									aty.getCashIncomeListview()
											.loadingEnd();
								}
							});
						} else if (type.equals("2")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									aty.getOnlineIncomeListview()
											.loadingEnd();
								}
							});
						} else if (type.equals("3")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									aty.getPayListview()
											.loadingEnd();
								}
							});
						}

					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				}
			};
		}.start();
	}

	/**
	 * Loads the money summary (income, payments, balance and cash) for MoneyInfoActivity.
	 */
	public void requsetMoneyInfo(final MoneyInfoActivity aty) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "努力获取数据中");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					// Type "1" asks moneyInfo for the summary instead of a list page.
					params.add(new BasicNameValuePair("type", "1"));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/bank/moneyInfo",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						final String msg = JsonUtil.throughNameGetValue(
								context, result, "msg");
						final String allMoney = JsonUtil.throughNameGetValue(
								context, data, "totalincome");
						final String withdraw = JsonUtil.throughNameGetValue(
								context, data, "totalpay");
						final String residualMoney = JsonUtil
								.throughNameGetValue(context, data, "leave");
						final String cash = JsonUtil.throughNameGetValue(
								context, data, "cash");
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// setText takes the balance first, then total income, total
								// payments, cash and the server message.
								aty.setText(residualMoney, allMoney, withdraw, cash, msg);
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				} finally {
					dialog.cancel();
				}

			};
		}.start();
	}

	/**
	 * Marks the order finished, sending the current position as "lat_lon", and reloads it through
	 * requestOrder when data is "1".
	 */
	public void requestFinishOrder(final String orderId) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "努力获取数据中");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("id", orderId));
					// The value is latitude then longitude from the static MainActivity.instance,
					// which must exist when this runs.
					params.add(new BasicNameValuePair("lat_lon",
							MainActivity.instance.lat + ","
									+ MainActivity.instance.lon));
					final String result = HttpsUtil.initSSLAllWithHttpClient(
							context, "https://ride-api.example/"
									+ "xxxs/index.php/sectiondr/order/finish",
							600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						// Only data "1" refreshes the order; other replies leave the screen as it
						// was.
						if (data.equals("1")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									requestOrder(orderId);
								}
							});
						}

					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				} finally {
					dialog.cancel();
				}
			}
		}.start();
	}

	/**
	 * Confirms cash collection for order id; on success a CarPoolingInfoActivity caller is told to
	 * finish the order.
	 */
	public void requsetCashCollection(final String id) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "正在请求");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("id", id));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/order/sectionMoney",
									600, params);
					final String msg = JsonUtil.throughNameGetValue(context,
							result, "msg");
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT)
										.show();
								// Screens other than CarPoolingInfoActivity only see the toast.
								if (activity instanceof CarPoolingInfoActivity) {
									((CarPoolingInfoActivity) activity)
											.FinishOrder();
								}
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} finally {
					dialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Ends the booked stage of the order through finishyy and closes the screen when data is "1".
	 */
	public void requestChangeYYStatus(final String orderId) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "努力获取数据中");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("id", orderId));
					final String result = HttpsUtil.initSSLAllWithHttpClient(
							context, "https://ride-api.example/"
									+ "xxxs/index.php/sectiondr/order/finishyy",
							600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						if (data.equals("1")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									activity.finish();
								}
							});
						}
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				} finally {
					dialog.cancel();
				}

			};
		}.start();
	}

	/**
	 * Reports that the passenger has been picked up, with the position as "lat_lon"; on data "1"
	 * it broadcasts that the booking warning for this order can go and reloads the order.
	 */
	public void requestCatchGuest(final String orderId) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "努力获取数据中");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("id", orderId));
					params.add(new BasicNameValuePair("lat_lon",
							MainActivity.instance.lat + ","
									+ MainActivity.instance.lon));
					final String result = HttpsUtil.initSSLAllWithHttpClient(
							context, "https://ride-api.example/"
									+ "xxxs/index.php/sectiondr/order/catchP",
							600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						if (data.equals("1")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The delectyywarn broadcast carries the order id so listeners
									// can remove the matching warning.
									Intent intent = new Intent(
											"com.draratra.driver.delectyywarn");
									intent.putExtra("id", orderId);
									context.sendBroadcast(intent);
									requestOrder(orderId);
								}
							});
						}
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										context,
										JsonUtil.throughNameGetValue(context,
												result, "msg"),
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				} finally {
					dialog.cancel();
				}
			}
		}.start();
	}

	/**
	 * Gives up orderId with reason msg, sending an order type derived from the stored
	 * "allow_order" value, and reports the outcome to MainActivity.
	 */
	public void requestGiveUpOrder(final MainActivity aty, final String orderId,
			final String msg) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "努力获取数据中");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("id", orderId));
					params.add(new BasicNameValuePair("message", msg));
					String type = "";
					// allow_order "1" sends type "8", "2" sends "7", "3" sends "2", and any other
					// value sends an empty type.
					if (sp.getString("allow_order", "").equals("1")) {
						type = "8";
					} else if (sp.getString("allow_order", "").equals("2")) {
						type = "7";
					} else if (sp.getString("allow_order", "").equals("3")) {
						type = "2";
					}
					params.add(new BasicNameValuePair("type", type));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/sectiondr/order/giveUp",
									600, params);
					// When msg equals the fixed not-answered reason, the give-up is silent: no
					// toasts, no orderFail, only delectNewOrder on success.
					if (!msg.equals("长时间未接")) {
						if (JsonUtil.throughNameGetValue(context, result, "ret")
								.equals("200")) {
							  if (JsonUtil.throughNameGetValue(context, result, "data").equals("1")) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										aty.giveUpOrder(true);
									}
								});
							 }else {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												context,
												JsonUtil.throughNameGetValue(
														context, result, "msg"),
												Toast.LENGTH_LONG).show();
										aty.orderFail();
									}
								});
							} 
						}else{
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											context,
											JsonUtil.throughNameGetValue(
													context, result, "msg"),
											Toast.LENGTH_LONG).show();
									aty.orderFail();
								}
							});
						}
					}else {
						// Any reply other than "200" on this silent path is ignored.
						if (JsonUtil.throughNameGetValue(context, result, "ret")
								.equals("200")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									aty.delectNewOrder();
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				} finally {
					// notifyContinue is called from this worker thread on every path, then the
					// dialog is cancelled on the UI thread.
					aty.notifyContinue();
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog.cancel();
						}
					});
					
				}
			}
		}.start();
	}

	/**
	 * Tries to grab order id; the loading text depends on whether the driver is in queue mode, and
	 * the outcome is passed to MainActivity.grabOrder or orderFail.
	 */
	public void requestGrabOrder(final MainActivity aty, final String id,
			boolean isOther) {
		SharedPreferences sp1 = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// allow_order "1" with isOther false shows the queue message; any other combination shows
		// the generic loading text.
		String message = (sp1.getString("allow_order", "").equals("1") && !isOther) ? "\t\t\t抢单排队中\n正在计算最近车辆.."
				: "努力获取数据中";
		final Dialog dialog = PublicUtil.createLoadingDialog(context, message);
		dialog.show();
		new Thread() {

			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("id", id));
					final String result = HttpsUtil.initSSLAllWithHttpClient(
							context, "https://ride-api.example/"
									+ "xxxs/index.php/sectiondr/order/rob",
							600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						if (JsonUtil.throughNameGetValue(context, result,
								"data").equals("1")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Only "ret" "200" with data "1" counts as a grab; every other
									// reply shows the message and calls orderFail.
									aty.grabOrder();
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											context,
											JsonUtil.throughNameGetValue(
													context, result, "msg"),
											Toast.LENGTH_LONG).show();
									aty.orderFail();
								}
							});
						}
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context,
										JsonUtil.throughNameGetValue(context,result, "msg"),
										Toast.LENGTH_LONG).show();
								aty.orderFail();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				} finally {
					// notifyContinue and the dialog cancel both run from this worker thread on
					// every path.
					aty.notifyContinue();
					dialog.cancel();
				}
			}
		}.start();
	}

	/**
	 * Sets the passenger limit to number through statusInfo ("limit") and, once confirmed, stores
	 * it in the "line" preferences and shows it on the main fragment.
	 */
	public void requestChangePeople(final MainFragment fragment,
			final String number) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "努力获取数据中");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("msg", "limit"));
					params.add(new BasicNameValuePair("licounts", number));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/user/statusInfo",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						final String data = JsonUtil.throughNameGetValue(
								context, result, "data");
						// The change counts only if the server echoes limitCounts equal to the
						// requested number; a different echo or a refusal leaves the screen and
						// preferences untouched.
						if (JsonUtil
								.throughNameGetValue(context, data, "limitCounts")
								.equals(number)) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The confirmed value goes into "number" in the "line"
									// preferences, the same key requestLine fills from "limit".
									SharedPreferences sp1 = context
											.getSharedPreferences("line",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp1
											.edit();
									editor.putString("number", JsonUtil.throughNameGetValue(context, data, "limitCounts"));
									editor.commit();
									fragment.tv_number.setText(number);
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				} finally {
					dialog.cancel();
				}
			}
		}.start();
	}

	/**
	 * Switches on or off duty through statusInfo ("work") and, on success, calls work or diswork
	 * on MainActivity and stores the status as "work".
	 */
	public synchronized void requestChangeWorkStatus(final MainActivity aty,
			final String status) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "努力获取数据中");
		dialog.show();
		new Thread() {
			public void run() {
				final SharedPreferences sp = context.getSharedPreferences(
						"user", Context.MODE_PRIVATE);
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("msg", "work"));
					params.add(new BasicNameValuePair("workst", status));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/user/statusInfo",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// STATUS_WORKING calls work(true) and STATUS_DISWORK calls
								// diswork(true); any other status is still stored below.
								if (status.equals(STATUS_WORKING)) {
									aty.work(true);
								} else if (status.equals(STATUS_DISWORK)) {
									aty.diswork(true);
								}
								// "work" is written after the screen changes, on the UI thread;
								// requestLogin seeds the same key from the login reply.
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("work", status);
								editor.commit();
							}
						});

					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, JsonUtil.throughNameGetValue(context, result, "msg"), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				} finally {
					dialog.cancel();
				}
			}
		}.start();
	}

	/**
	 * Asks the server to reverse the current line ("inversion") with the local time and, when
	 * status is "1", stores the new ends and updates the fragment and position.
	 */
	public synchronized void requestChangeLine(final MainFragment fragment) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "努力获取数据中");
		dialog.show();
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("msg", "inversion"));
					long time = System.currentTimeMillis();
					// The time is sent as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date d1 = new Date(time);
					String t1 = format.format(d1);
					params.add(new BasicNameValuePair("nowTime", t1));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/user/statusInfo",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						final String data = JsonUtil.throughNameGetValue(
								context, result, "data");
						// status "1" means the line changed; "2" only shows the message; any other
						// value shows nothing.
						if (JsonUtil.throughNameGetValue(context, data, "status")
								.equals("1")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											context,
											JsonUtil.throughNameGetValue(
													context, result, "msg"), Toast.LENGTH_SHORT)
											.show();
									SharedPreferences sp1 = context
											.getSharedPreferences("line",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp1
											.edit();
									// The new ends replace startPlace and endPlace in the "line"
									// preferences before changeLine runs, so the fragment can read
									// them there.
									editor.putString("startPlace", JsonUtil.throughNameGetValue(context, data, "start_addr"));
									editor.putString("endPlace", JsonUtil.throughNameGetValue(context, data, "end_addr"));
									editor.commit();
									fragment.changeLine();
									// requestLonlat takes longitude first, so lon is passed before
									// lat here.
									requestLonlat(
											MainActivity.instance.lon + "",
											MainActivity.instance.lat + "");
								}
							});
						} else if (JsonUtil.throughNameGetValue(context, data,
								"status").equals("2")) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											context,
											JsonUtil.throughNameGetValue(
													context, result, "msg"), Toast.LENGTH_SHORT)
											.show();
									
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					toastHint();
				} finally {
					dialog.cancel();
				}
			}
		}.start();
	}

	/**
	 * Loads one order by id and copies its fields into the order held by whichever detail screen
	 * asked, then redraws that screen; several methods in this class call it to refresh after a
	 * change.
	 */
	public synchronized void requestOrder(final String orderId) {
		new Thread() {
			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("id", orderId));

					final String result = HttpsUtil.initSSLAllWithHttpClient(
							context, "https://ride-api.example/"
									+ "xxxs/index.php/sectiondr/order/listMsg",
							600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						// Only the first element of the data array is used; an empty array throws
						// and ends this thread.
						final String order = JsonUtil
								.jsonArrayToStringArray(data)[0];
						// Parsing runs on the UI thread here, unlike most methods, which parse
						// before posting.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								final String start_place = JsonUtil
										.throughNameGetValue(context, order,
												"start_addr");
								final String end_place = JsonUtil
										.throughNameGetValue(context, order,
												"end_addr");
								final String phone = JsonUtil
										.throughNameGetValue(context, order,
												"phone");
								final String people = JsonUtil
										.throughNameGetValue(context, order,
												"number");
								final String status = JsonUtil
										.throughNameGetValue(context, order,
												"status");
								final String money = JsonUtil
										.throughNameGetValue(context, order,
												"amount");
								final String thank_tip = JsonUtil
										.throughNameGetValue(context, order,
												"thank_tip");
								String yyStatus = JsonUtil
										.throughNameGetValue(context, order,
												"yy_status");
								final String time = JsonUtil
										.throughNameGetValue(context, order,
												"time");
								final String stime = JsonUtil
										.throughNameGetValue(context, order,
												"stime");
								final String etime = JsonUtil
										.throughNameGetValue(context, order,
												"etime");
								final String others = JsonUtil
										.throughNameGetValue(context, order,
												"others");
								final String o_type = JsonUtil
										.throughNameGetValue(context, order,
												"o_type");
								final String chartered_bus = JsonUtil
										.throughNameGetValue(context, order,
												"chartered_bus");
								final String payStatus = JsonUtil
										.throughNameGetValue(context, order,
												"payment");
								final String remark = JsonUtil
										.throughNameGetValue(context, order,
												"saymore");
								String start_lonlat = JsonUtil
										.throughNameGetValue(context, order,
												"start_lonlat");
								// Coordinate strings are "lat,lon": "12.5,45.25" gives startLat
								// "12.5" and startLon "45.25"; a value with no comma throws.
								String startLat = start_lonlat.split(",")[0];
								String startLon = start_lonlat.split(",")[1];
								 String end_lonlat = JsonUtil
										.throughNameGetValue(context, order,
												"end_lonlat");
								 String endLat = end_lonlat.split(",")[0];
								 String endLon = end_lonlat.split(",")[1];
								final String p_status = JsonUtil
										.throughNameGetValue(context, order,
												"p_status");
								final String h_id = JsonUtil
										.throughNameGetValue(context, order,
												"h_id");
								final String subscribeTime = JsonUtil
										.throughNameGetValue(context, order,
												"yytime");
								// The four detail screens get the same fields on their order
								// object and a setText call; time, stime and etime are only passed
								// to setText and are not stored on the order.
								if (activity instanceof TaxiInfoActivity) {
									TaxiInfoActivity aty = ((TaxiInfoActivity) activity);
									aty.order.setStartPlace(start_place);
									aty.order.setEndPlace(end_place);
									aty.order.setPhone(phone);
									aty.order.setPeople(people);
									aty.order.setStatus(status);
									aty.order.setMoney(money);
									aty.order.setPayStatus(payStatus);
									aty.order.setRemark(remark);
									aty.order.setYyStatus(yyStatus);
									aty.order.setSubscribeTime(subscribeTime);
									aty.order.setP_status(p_status);
									aty.order.setStartLon(startLon);
									aty.order.setStartLat(startLat);
									aty.order.setEndLon(endLon);
									aty.order.setEndLat(endLat);
									aty.order.setChartered_bus(chartered_bus);
									aty.order.setThank_tip(thank_tip);
									aty.order.setOthers(others);
									aty.order.setO_type(o_type);
									aty.order.setH_id(h_id);
									aty.setText(start_place, end_place, phone,
											people, status, money, payStatus,
											remark, subscribeTime, p_status,
											yyStatus, chartered_bus,time, stime, etime, thank_tip, others, h_id);
								} else if (activity instanceof CarPoolingInfoActivity) {
									CarPoolingInfoActivity aty = ((CarPoolingInfoActivity) activity);
									aty.order.setStartPlace(start_place);
									aty.order.setEndPlace(end_place);
									aty.order.setPhone(phone);
									aty.order.setPeople(people);
									aty.order.setStatus(status);
									aty.order.setMoney(money);
									aty.order.setPayStatus(payStatus);
									aty.order.setRemark(remark);
									aty.order.setYyStatus(yyStatus);
									aty.order.setSubscribeTime(subscribeTime);
									aty.order.setP_status(p_status);
									aty.order.setStartLon(startLon);
									aty.order.setStartLat(startLat);
									aty.order.setEndLon(endLon);
									aty.order.setEndLat(endLat);
									aty.order.setChartered_bus(chartered_bus);
									aty.order.setThank_tip(thank_tip);
									aty.order.setOthers(others);
									aty.order.setO_type(o_type);
									aty.order.setH_id(h_id);
									// CarPoolingInfoActivity's setText takes no thank_tip
									// argument, though thank_tip is still stored on its order.
									aty.setText(start_place, end_place, phone,
											people, status, money, payStatus,
											remark, subscribeTime, p_status,
											yyStatus, chartered_bus,time, stime, etime, others, h_id);
								} else if (activity instanceof ExpressBusInfoActivity) {
									ExpressBusInfoActivity aty = (ExpressBusInfoActivity) activity;
									aty.order.setStartPlace(start_place);
									aty.order.setEndPlace(end_place);
									aty.order.setPhone(phone);
									aty.order.setPeople(people);
									aty.order.setStatus(status);
									aty.order.setMoney(money);
									aty.order.setPayStatus(payStatus);
									aty.order.setRemark(remark);
									aty.order.setYyStatus(yyStatus);
									aty.order.setSubscribeTime(subscribeTime);
									aty.order.setP_status(p_status);
									aty.order.setStartLon(startLon);
									aty.order.setStartLat(startLat);
									aty.order.setEndLon(endLon);
									aty.order.setEndLat(endLat);
									aty.order.setChartered_bus(chartered_bus);
									aty.order.setThank_tip(thank_tip);
									aty.order.setOthers(others);
									aty.order.setO_type(o_type);
									aty.order.setH_id(h_id);
									aty.setText(start_place, end_place, phone,
											people, status, money, payStatus,
											remark, subscribeTime, p_status,
											yyStatus, chartered_bus,time, stime, etime, thank_tip, others, h_id);
								} else if (activity instanceof DrivingActivity) {
									DrivingActivity aty = ((DrivingActivity) activity);
									aty.order.setStartPlace(start_place);
									aty.order.setEndPlace(end_place);
									aty.order.setPhone(phone);
									aty.order.setPeople(people);
									aty.order.setStatus(status);
									aty.order.setMoney(money);
									aty.order.setPayStatus(payStatus);
									aty.order.setRemark(remark);
									aty.order.setYyStatus(yyStatus);
									aty.order.setSubscribeTime(subscribeTime);
									aty.order.setP_status(p_status);
									aty.order.setStartLon(startLon);
									aty.order.setStartLat(startLat);
									aty.order.setEndLon(endLon);
									aty.order.setEndLat(endLat);
									aty.order.setChartered_bus(chartered_bus);
									aty.order.setThank_tip(thank_tip);
									aty.order.setOthers(others);
									aty.order.setO_type(o_type);
									aty.order.setH_id(h_id);
									aty.setText(start_place, end_place, phone,
											people, status, money, payStatus,
											remark, subscribeTime, p_status,
											yyStatus, chartered_bus,time, stime, etime, thank_tip, others, h_id);
								} else if (activity instanceof TaxiMeterActivity) {
									// On the taxi meter screen only status "4" is used, to show
									// the order amount as the fare hint.
									if (status.equals("4")) {
										activity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												TaxiMeterActivity aty = ((TaxiMeterActivity)activity);
												aty.et_car_fare.setHint(money);
											}
										});
									}
								}
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// A network error shows the hint and posts a new attempt at once, with no
					// delay.
					toastHint();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestOrder(orderId);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Loads one page of the order history into DriverInfoFragment and marks whether more pages
	 * remain.
	 */
	public synchronized void requestOrderList(
			final DriverInfoFragment fragment, final int page) {
		new Thread() {
			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("page", page+""));

					final String result = HttpsUtil.initSSLAllWithHttpClient(
							context, "https://ride-api.example/"
									+ "xxxs/index.php/sectiondr/order/orderlist",
							600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						// Pages up to totalPage are loaded; a later page ends loading, so with
						// totalPage "2", page 3 calls setLoadingEnd.
						if (page <= Integer.parseInt(JsonUtil.throughNameGetValue(context, result, "totalPage"))) {
							String data = JsonUtil.throughNameGetValue(context,
									result, "data");
							String datas[] = JsonUtil
									.jsonArrayToStringArray(data);
							Order orders[] = new Order[datas.length];
							for (int i = 0; i < datas.length; i++) {
								String order = datas[i];
								String id = JsonUtil.throughNameGetValue(
										context, order, "id");
								String time = JsonUtil.throughNameGetValue(
										context, order, "receiving_time");
								String phone = JsonUtil.throughNameGetValue(
										context, order, "phone");
								String startPlace = JsonUtil
										.throughNameGetValue(context, order,
												"start_addr");
								String endPlace = JsonUtil
										.throughNameGetValue(context, order,
												"end_addr");
								String payStatus = JsonUtil
										.throughNameGetValue(context, order,
												"payment");
								String money = JsonUtil.throughNameGetValue(
										context, order, "amount");
								String thank_tip = JsonUtil
										.throughNameGetValue(context, order,
												"thank_tip");
								String status = JsonUtil.throughNameGetValue(
										context, order, "status");
								String people = JsonUtil.throughNameGetValue(
										context, order, "number");
								String remark = JsonUtil.throughNameGetValue(
										context, order, "saymore");
								String chartered_bus = JsonUtil
										.throughNameGetValue(context, order,
												"chartered_bus");
								String p_status = JsonUtil
										.throughNameGetValue(context, order,
												"p_status");
								String others = JsonUtil.throughNameGetValue(
										context, order, "others");
								String start_lonlat = JsonUtil
										.throughNameGetValue(context, order,
												"start_lonlat");
								String startLat = start_lonlat.split(",")[0];
								String startLon = start_lonlat.split(",")[1];
								String end_lonlat = JsonUtil
										.throughNameGetValue(context, order,
												"end_lonlat");
								String endLat = end_lonlat.split(",")[0];
								String endLon = end_lonlat.split(",")[1];
								String subscribeTime = JsonUtil
										.throughNameGetValue(context, order,
												"yytime");
								String o_type = JsonUtil.throughNameGetValue(
										context, order, "o_type");
								// Each history order gets an empty value and false in the
								// constructor slots this reply does not fill.
								orders[i] = new Order(id, time, phone,
										startPlace, endPlace, payStatus, money,
										status, "", people, remark, thank_tip,
										subscribeTime, p_status, startLon,
										startLat, endLon, endLat,
										chartered_bus, others, o_type, "", false);
							}
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Page 1 replaces the list, later pages append, and
									// setLoadingMore reopens loading either way.
									if (page == 1) {
										fragment.setList(orders);
									}else{
										fragment.addList(orders);
									}
									fragment.setLoadingMore();
								}
							});
						}else {
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									fragment.setLoadingEnd();
								}
							});
						}
						
						
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Network errors retry every 10 seconds from this thread with the same page.
					toastHint();
					try {
						sleep(10000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					requestOrderList(fragment, page);
				}
			}
		}.start();
	}

	/**
	 * Loads the driver's line, ends, passenger limit and queue place, stores them in the "line"
	 * preferences and fills the main fragment.
	 */
	public synchronized void requestLine(final MainFragment fragment) {
		new Thread() {
			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("msg", "ciraddr"));

					final String result = HttpsUtil.initSSLAllWithHttpClient(
							context, "https://ride-api.example/"
									+ "xxxs/index.php/Sectiondr/user/info",
							600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						String infodri = JsonUtil.throughNameGetValue(context,
								data, "ciraddr");
						final String start_addr = JsonUtil
								.throughNameGetValue(context, infodri,
										"start_addr");
						final String end_addr = JsonUtil.throughNameGetValue(
								context, infodri, "end_addr");
						final String circuit_type = JsonUtil
								.throughNameGetValue(context, infodri,
										"circuit_type");
						// limit is read from data, while the other values come from the nested
						// ciraddr object.
						final String limit = JsonUtil.throughNameGetValue(
								context, data, "limit");
						final String sort = JsonUtil.throughNameGetValue(
								context, infodri, "sort");
						final String count = JsonUtil.throughNameGetValue(
								context, infodri, "count");
						// The preferences are written before the fragment is updated, so both
						// agree once the UI step runs.
						SharedPreferences sp1 = context.getSharedPreferences(
								"line", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp1.edit();
						editor.putString("startPlace", start_addr);
						editor.putString("endPlace", end_addr);
						editor.putString("number", limit);
						editor.putString("circuit_type", circuit_type);
						editor.putString("sort", sort);
						editor.putString("count", count);
						editor.commit();
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// circuit_type "1" uses the five-argument setView with queue sort
								// and count; "0" uses the three-argument form; other values store
								// data but change no view.
								if (circuit_type.equals("1")) {
									fragment.setView(limit, start_addr,
											end_addr, sort, count);
								} else if (circuit_type.equals("0")) {
									fragment.setView(limit, start_addr, end_addr);
								}
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Network errors retry every 10 seconds from this thread.
					toastHint();
					try {
						sleep(10000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					requestLine(fragment);
				}
			}
		}.start();

	}

	/**
	 * Loads the driver summary for DriverInfoFragment, shows the head image from the cache or
	 * network, and stores the summary fields in the "info" preferences.
	 */
	public synchronized void requestInfo(final DriverInfoFragment fragment) {
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sed_id", sp.getString(
							"id", "")));
					params.add(new BasicNameValuePair("token", sp.getString(
							"token", "")));
					params.add(new BasicNameValuePair("msg", "firstInfo"));

					final String result = HttpsUtil.initSSLAllWithHttpClient(
							context, "https://ride-api.example/"
									+ "xxxs/index.php/Sectiondr/user/info",
							600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						String infodri = JsonUtil.throughNameGetValue(context,
								data, "infodri");
						final String name = JsonUtil.throughNameGetValue(
								context, infodri, "name");
						final String phone = JsonUtil.throughNameGetValue(
								context, infodri, "phone");
						final String head_img = JsonUtil.throughNameGetValue(
								context, infodri, "head_img");
						final String level = JsonUtil.throughNameGetValue(
								context, data, "level");
						final String rate = JsonUtil.throughNameGetValue(
								context, data, "rate");
						final String ratem = JsonUtil.throughNameGetValue(
								context, data, "ratem");
						final String money = JsonUtil.throughNameGetValue(
								context, data, "money");
						final String old_counts = JsonUtil.throughNameGetValue(
								context, data, "old_counts");
						final String new_counts = JsonUtil.throughNameGetValue(
								context, data, "new_counts");
						final String new_amount = JsonUtil.throughNameGetValue(
								context, data, "new_amount");
						final String old_amount = JsonUtil.throughNameGetValue(
								context, data, "old_amount");
						final String lasttrip = JsonUtil.throughNameGetValue(
								context, data, "lasttrip");
						final String nowtrip = JsonUtil.throughNameGetValue(
								context, data, "nowtrip");
						final String lastrate = JsonUtil.throughNameGetValue(
								context, data, "lastrate");
						final String nowrate = JsonUtil.throughNameGetValue(
								context, data, "nowrate");
						final String ranking = JsonUtil.throughNameGetValue(
								context, data, "ranking");
						final SharedPreferences sp1 = context
								.getSharedPreferences("info",
										Context.MODE_PRIVATE);
						// The view update is posted first, but the preference writes below run on
						// this thread and may finish before it.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								fragment.setView(name, phone, money,
										new_counts, old_counts, new_amount,
										old_amount, rate, ranking, level, ratem,
										lasttrip, nowtrip, lastrate, nowrate);
								System.out.println(sp1.getString("head_img", "") + "," + head_img);
								if (!head_img.equals("")
										&& !sp1.getString("head_img", "")
												.equals(head_img)) {
									downBitmap(head_img, fragment.im_head,
											head_img);
									System.out.println("网络获取");
								} else if (!head_img.equals("")
										&& sp1.getString("head_img", "")
												.equals(head_img)) {
									File dir = context.getCacheDir();
									File file = new File(dir, "head_img.png");
									// A missing file only clears the stored URL; the next call
									// then sees a mismatch and takes the download branch.
									if (!file.exists()) {
										SharedPreferences.Editor editor = sp1
												.edit();
										editor.putString("head_img", "");
										editor.commit();
									} else {
										FileInputStream inputFile = null;
										byte[] buffer = null;
										try {
											inputFile = new FileInputStream(
													file);
											buffer = new byte[(int) file
													.length()];
											inputFile.read(buffer);
											inputFile.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										Bitmap bitmap = BitmapUtil
												.decdecodeSampledBitmapFromByte(
														buffer, 200, 200);
										fragment.im_head.clearAnimation();
										fragment.im_head.setImageBitmap(bitmap);
										System.out.println("本地获取");
									}
								} else if (head_img.equals("")) {
									fragment.im_head.clearAnimation();
									fragment.im_head
											.setImageResource(R.drawable.im_default_head);
									File dir = context.getCacheDir();
									File file = new File(dir, "head_img.png");
									if (file.exists()) {
										file.delete();
									}
								}
							}
						});
						// These "info" keys hold the last summary, for code that reads them
						// without waiting for the network.
						SharedPreferences.Editor editor = sp1.edit();
						editor.putString("name", name);
						editor.putString("phone", phone);
						editor.putString("level", level);
						editor.putString("rate", rate);
						editor.putString("money", money);
						editor.putString("old_counts", old_counts);
						editor.putString("new_counts", new_counts);
						editor.putString("new_amount", new_amount);
						editor.putString("old_amount", old_amount);
						editor.putString("ratem", ratem);
						editor.putString("lasttrip", lasttrip);
						editor.putString("nowtrip", nowtrip);
						editor.putString("lastrate", lastrate);
						editor.putString("nowrate", nowrate);
						editor.putString("ranking", ranking);
						editor.commit();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Network errors retry every 10 seconds from this thread.
					toastHint();
					try {
						sleep(10000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					requestInfo(fragment);
				}
			}
		}.start();
	}

	/**
	 * Logs in with phone and password, stores the session in "user" preferences and moves on to
	 * MainActivity, or shows why it failed and routes to LoginActivity, with timing and routing
	 * depending on the calling screen.
	 */
	public synchronized void requestLogin(final String phone,
			final String password, final boolean isRemoteLogin) {
		final Dialog dialog = PublicUtil.createLoadingDialog(context, "登陆中");
		dialog.show();
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phone", phone));
					params.add(new BasicNameValuePair("pwd", password));
					// dcode joins a fixed topic prefix with the device id from
					// PublicUtil.getDeviceId.
					params.add(new BasicNameValuePair("dcode","$ride-api.example/driver/"+PublicUtil.getDeviceId(context)));
					final String result = HttpsUtil
							.initSSLAllWithHttpClient(
									context,
									"https://ride-api.example/"
											+ "xxxs/index.php/Sectiondr/index/login",
									600, params);
					if (JsonUtil.throughNameGetValue(context, result, "ret")
							.equals("200")) {
						String data = JsonUtil.throughNameGetValue(context,
								result, "data");
						SharedPreferences sp = context.getSharedPreferences(
								"user", Context.MODE_PRIVATE);
						// These keys feed the rest of the class: id and token go into most
						// requests, phone and password into requestLonlat's header, allow_order
						// into the give-up and grab logic, and work into the duty state.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("phone", phone);
						editor.putString("password", password);
						editor.putString("com_id", JsonUtil
								.throughNameGetValue(context, data, "com_id"));
						editor.putString("id", JsonUtil.throughNameGetValue(
								context, data, "id"));
						editor.putString("token", JsonUtil.throughNameGetValue(
								context, data, "token"));
						editor.putString("licence",
								JsonUtil.throughNameGetValue(context, data,
										"licence"));
						editor.putString("is_image",
								JsonUtil.throughNameGetValue(context, data,
										"is_image"));
						editor.putString("police_phone",
								JsonUtil.throughNameGetValue(context, data,
										"police_phone"));
						editor.putString("allow_order",
								JsonUtil.throughNameGetValue(context, data,
										"allow_order"));
						editor.putString("maptime",
								JsonUtil.throughNameGetValue(context, data,
										"maptime"));
						editor.putString("work", JsonUtil.throughNameGetValue(
								context, data, "work"));
						editor.commit();
						// The server id is reported through MobclickAgent.onProfileSignIn as the
						// signed-in profile.
						MobclickAgent.onProfileSignIn(JsonUtil
								.throughNameGetValue(context, data, "id"));
						// Two topics are passed to MqttService.addTopic: one built from the phone
						// and one from the company id.
						MqttService.addTopic("$ride-api.example/driver/"+phone);
						MqttService.addTopic("$ride-api.example/driver/notice/company/"+JsonUtil
										.throughNameGetValue(context, data, "com_id"));
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								final Handler handler = new Handler();
								final Intent intent = new Intent(context,
										MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								// From LoginActivity or GuideActivity the main screen opens at
								// once; from StartActivity it opens after a 3000 ms delay; other
								// screens get no navigation.
								if (context instanceof LoginActivity
										|| context instanceof GuideActivity) {
									// A remote login first calls TApplication's exit(0) and then
									// starts MainActivity.
									if (isRemoteLogin) {
										TApplication.getInstance().exit(0);
										context.startActivity(intent);
										activity.finish();
									} else {
										context.startActivity(intent);
										activity.finish();
									}
								} else if (context instanceof StartActivity) {
									// The handler is created on the UI thread, so the delayed
									// start runs there too.
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											context.startActivity(intent);
											activity.finish();
										}
									}, 3000);
								}
								dialog.cancel();
							}
						});
					} else {
						// LoginActivity only shows the reason, StartActivity waits 3000 ms before
						// going to login, and GuideActivity goes to login at once.
						if (context instanceof LoginActivity) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											context,
											JsonUtil.throughNameGetValue(
													context, result, "msg"),
											Toast.LENGTH_LONG).show();
									dialog.cancel();
								}
							});
						} else if (context instanceof StartActivity) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									final Handler handler = new Handler();
									final Intent intent = new Intent(context,
											LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											// The toast is skipped when "msg" is empty, so an
											// empty reply leads to the login screen without a
											// message.
											if (!JsonUtil
													.throughNameGetValue(
															context, result,
															"msg").equals("")) {
												Toast.makeText(
														context,
														JsonUtil.throughNameGetValue(
																context, result,
																"msg"),
														Toast.LENGTH_LONG)
														.show();
											}
											dialog.cancel();
											context.startActivity(intent);
											activity.finish();
										}
									}, 3000);
								}
							});
						} else if (context instanceof GuideActivity) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (!JsonUtil.throughNameGetValue(context,
											result, "msg").equals("")) {
										Toast.makeText(
												context,
												JsonUtil.throughNameGetValue(
														context, result, "msg"),
												Toast.LENGTH_LONG).show();
									}
									Intent intent = new Intent(context,
											LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									dialog.cancel();
									context.startActivity(intent);
									activity.finish();
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Network errors wait 10 seconds and retry on the UI thread, because
					// requestLogin creates and shows a new dialog.
					toastHint();
					try {
						sleep(10000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							requestLogin(phone, password, isRemoteLogin);
						}
					});
				} finally {
					// isLogining is cleared on every path so LoginActivity accepts another
					// attempt; the dialog is also cancelled here if still showing.
					if (context instanceof LoginActivity) {
						((LoginActivity) context).isLogining = false;
					}
					if (activity!=null) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Shows the generic connection failure toast; posting needs a non-null activity, so callers
	 * from a non-Activity Context cannot use it.
	 */
	public void toastHint() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, "连接服务器失败~", Toast.LENGTH_LONG).show();
			}
		});
	}

	// 根据url获取bitmap
	public void showBitmap(String url, final ImageView view) {
		// The target is handed over by assigning the static HttpQuest.url before doGet, so calls
		// close together share that field.
		HttpQuest.url = url;
		HttpQuest.doGet(new AsyncHttpResponseHandler() {
			// 失败
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				view.setImageResource(R.drawable.im_defult_photo);
			}

			// 成功
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decoding is sampled to about 250 by 250 before showing the image.
				Bitmap bitmap = BitmapUtil.decdecodeSampledBitmapFromByte(
						responseBody, 250, 250);
				view.setImageBitmap(bitmap);
			};

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}
		});
	}

	/**
	 * Downloads an image into view and, on a good decode, writes the raw bytes to head_img.png in
	 * the cache and stores head_img as the cache key; listeners get an "end" upload broadcast on
	 * every outcome.
	 */
	public void downBitmap(final String url, final ImageView view, final String head_img) {
		HttpQuest.url = url;
		final Intent intent = new Intent("com.draratra.driver.uploadhead");
		HttpQuest.doGet(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				File dir = context.getCacheDir();
				// 传入文件目录和文件名
				File file = new File(dir, "head_img.png");
				// Decoding is sampled to about 500 by 500 before showing the image.
				Bitmap bitmap = BitmapUtil.decdecodeSampledBitmapFromByte(
						responseBody, 500, 500);
				// A null bitmap means the bytes could not be decoded; the default head is shown
				// and nothing is cached, so the key still points at the older file.
				if (bitmap == null) {
					intent.putExtra("upload", "end");
					context.sendBroadcast(intent);
					view.setImageResource(R.drawable.im_default_head);
				}else {
					view.clearAnimation();
					view.setImageBitmap(bitmap);
					intent.putExtra("upload", "end");
					context.sendBroadcast(intent);
					try {
						// 刷新缓存
						FileOutputStream output = new FileOutputStream(file);
						// The original bytes are cached rather than the sampled bitmap, so the
						// file can later be decoded to other sizes.
						output.write(responseBody);
						output.close();
						// The key is written only after the file, so a stored key is backed by a
						// written file unless the write fails.
						SharedPreferences sp1 = context.getSharedPreferences("info", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp1.edit();
						editor.putString("head_img", head_img);
						editor.commit();
						// orderlistrefresh tells listeners to redraw now that the cached head
						// image has changed.
						Intent intent1 = new Intent("com.draratra.driver.orderlistrefresh");
						context.sendBroadcast(intent1);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed download only ends the upload state; the view keeps whatever it showed
				// before.
				intent.putExtra("upload", "end");
				context.sendBroadcast(intent);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}
		});
	}
}
