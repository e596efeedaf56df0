/*
 * Keeps one MQTT client connection open in a background Android service and turns incoming JSON
 * messages into local SQLite rows, shared-preference values, broadcasts and activity launches. The
 * static actionStart, actionStop and actionReConnect methods only send intents, and onStartCommand
 * maps them to start, stop or a reconnect. start connects and registers two receivers, one for
 * connectivity changes and one for the minute tick; both call reconnectIfNecessary whenever the
 * network is up. Blocking connect and disconnect calls run on a dedicated HandlerThread, while a
 * main-thread Handler publishes a keepalive every 30 seconds. The client is held in a static field
 * so the static helpers addTopic, removeTopic, sendMessage and isConnected can reach it from
 * anywhere in the app, and onDestroy tears all of this down in a fixed order.
 */
package com.draratra.driver.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.draratra.driver.R;
import com.draratra.driver.activity.LoginActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.StartActivity;
import com.draratra.driver.db.DatabaseHelper;
import com.draratra.driver.util.JsonUtil;
import com.draratra.driver.util.PublicUtil;
import com.draratra.driver.util.Say;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Registered as the client's own MqttCallback, so connectionLost and messageArrived come back into
 * this instance on the client's threads rather than the main thread.
 */
public class MqttService extends Service implements MqttCallback {
    /**
     * Bound to the thread that runs onCreate (the main thread). It drives the keepalive loop and
     * is kept as a field so onDestroy can remove the pending callback.
     */
    private Handler handler;
    /**
     * The self-reposting keepalive task. It must be the same object given to removeCallbacks in
     * onDestroy, or the loop would keep running after the service is gone.
     */
    private Runnable run;
    /**
     * Passed to every MqttClient this service builds. With clean session off, the broker keeps the
     * session, but the client side of any QoS 1 or 2 exchange lives only in process memory.
     */
    private MemoryPersistence mMemStore;
    private MqttConnectOptions mOpts;
    private static final String ACTION_START = "MqttService.START";
    private static final String ACTION_STOP = "MqttService.STOP";
    private static final String ACTION_RECONNECT = "MqttService.RECONNECT";
    public static final String DEBUG_TAG = "MqttService";
    /**
     * Shared by the service instance and the static helpers. It stays null until the first connect
     * and is reset to null in onDestroy, which is why every static helper checks it for null
     * first.
     */
    private static MqttClient mClient;
    /**
     * The client id, built in onCreate. connect may shorten it in place, and the shortened value
     * is what gets passed to the client.
     */
    private String mDeviceId;
    /**
     * False asks the broker to keep subscriptions and queued QoS 1 or 2 messages for this client
     * id across reconnects, instead of starting a fresh session each time.
     */
    private static final boolean MQTT_CLEAN_SESSION = false;
    public static final int MQTT_QOS_0 = 0; // 最多一次
    public static final int MQTT_QOS_1 = 1; // 至少一次
    public static final int MQTT_QOS_2 = 2; // 只有一次
    private static final String MQTT_THREAD_NAME = "MqttService[MqttService]";
    private ConnectivityManager mConnectivityManager;
    private NotificationManager notificationManager;
    private Notification notification;
    private static final int MQTT_PORT = 1883;
    private static final String MQTT_BROKER = "push.broker.example";
    /**
     * Filled in connect with MQTT_BROKER and MQTT_PORT, giving a plain TCP URL that ends in
     * ":1883".
     */
    private static final String MQTT_URL_FORMAT = "tcp://%s:%d";
    private DatabaseHelper dataBase;
    private SQLiteDatabase db;
    /**
     * Runs on the looper of the worker thread below. Every blocking client call is posted here so
     * connect, subscribe and disconnect never run on the main thread.
     */
    private Handler mConnHandler;
    private HandlerThread thread;

    /**
     * Each of the three helpers only starts the service with an action. If the service is not
     * running, startService creates it first, so onCreate always runs before the action is
     * handled.
     */
    public static void actionStart(Context ctx) {
        Intent i = new Intent(ctx, MqttService.class);
        i.setAction(ACTION_START);
        ctx.startService(i);
    }

    public static void actionStop(Context ctx) {
        Intent i = new Intent(ctx, MqttService.class);
        i.setAction(ACTION_STOP);
        ctx.startService(i);
    }

    /**
     * Connects when no client exists yet, and otherwise reconnects only if the client has dropped
     * (see onStartCommand).
     */
    public static void actionReConnect(Context ctx) {
        Intent i = new Intent(ctx, MqttService.class);
        i.setAction(ACTION_RECONNECT);
        ctx.startService(i);
    }

    /**
     * Sets up everything the actions rely on: client id, worker thread, connect options, database
     * handle, the ongoing notification and the keepalive timer. It does not connect; that waits
     * for ACTION_START or ACTION_RECONNECT.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The prefix is six characters, so connect's 23-character cut leaves room for 17
        // characters of device id. A 16-character id gives 22 characters and is kept whole, while
        // a 20-character id gives 26 and loses its last three.
        mDeviceId = "$ljcx/" + PublicUtil.getDeviceId(this);
        thread = new HandlerThread(MQTT_THREAD_NAME);
        // The thread must be started before getLooper is called on the next line; getLooper waits
        // until the looper exists.
        thread.start();
        mConnHandler = new Handler(thread.getLooper());
        mMemStore = new MemoryPersistence();
        mOpts = new MqttConnectOptions();
        // These options are created once and reused by every later connect call, so changes here
        // apply to all reconnects.
        mOpts.setCleanSession(MQTT_CLEAN_SESSION);
        mOpts.setUserName("YOUR_MQTT_USERNAME");
        mOpts.setPassword("YOUR_MQTT_PASSWORD".toCharArray());// userpass
        // The keepalive is 300 seconds and the connection timeout is 120 seconds, so a single
        // connect attempt can hold the worker thread for up to two minutes.
        mOpts.setKeepAliveInterval(300);
        mOpts.setConnectionTimeout(120);
        dataBase = new DatabaseHelper(this);
        // The one handle that the chat, info and order helpers below insert into, update and
        // delete from. onDestroy closes it through dataBase.
        db = dataBase.getReadableDatabase();
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The ongoing notification is posted here, before any connection exists. Its tap target is
        // decided once, at this moment (see notifyRunning).
        notifyRunning();

        // new Handler() with no argument binds to the current thread's looper, which is the main
        // thread during onCreate.
        handler = new Handler();
        run = new Runnable() {
            @Override
            public void run() {
                // sendMessage does nothing while the client is absent or disconnected, so
                // keepalives during an outage are simply dropped and are not queued.
                sendMessage("keepalive", " ", MQTT_QOS_0);
                // The runnable reposts itself whether or not the send happened. The loop therefore
                // runs every 30 seconds from 30 seconds after creation until onDestroy removes it.
                handler.postDelayed(this, 30000);
            }
        };
        handler.postDelayed(run, 30000);
    }

    /**
     * Registered in start. isNetworkAvailable also broadcasts the current network state to the
     * app, so every connectivity change produces that broadcast.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(DEBUG_TAG, "网络改变");
            if (isNetworkAvailable()) {
                reconnectIfNecessary();
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered in
     * code. The service uses it as a periodic reconnect check that does not depend on the client
     * noticing a lost connection.
     */
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            // 每一分钟执行
            if (isNetworkAvailable()) {
                reconnectIfNecessary();
            }
        }
    };

    /**
     * Returns START_REDELIVER_INTENT, so if the system kills the service it recreates it and
     * delivers the last intent again, and that action is replayed.
     */
    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action = intent.getAction();
        Log.i(DEBUG_TAG, "Received action of " + action);
        if (action == null) {
            // Only logs. No connect is attempted and no receivers are registered on this path.
            Log.i(DEBUG_TAG,"Starting service with no action\n Probably from a crash");
        } else {
            if (action.equals(ACTION_START)) {
                Log.i(DEBUG_TAG, "Received ACTION_START");
                start();
            } else if (action.equals(ACTION_STOP)) {
                stop();
            } else if (action.equals(ACTION_RECONNECT)) {
                // With no client, connect both builds and connects one. Otherwise
                // reconnectIfNecessary runs when the network is up or the client is down, and it
                // re-checks isConnected itself, so a connected client is left alone.
                if (mClient == null) {
                    connect();
                } else if (isNetworkAvailable() || !MqttService.mClient.isConnected())
                    reconnectIfNecessary();
            }
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * This method, stop, connect and reconnectIfNecessary are all synchronized on the service
     * instance, so their checks and the posting of connection work do not interleave. connect only
     * posts the actual connection work to the worker thread, so registering the receivers does not
     * wait for the broker.
     */
    private synchronized void start() {
        connect();
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(mTimeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Only posts a disconnect to the worker thread. It does not unregister the receivers or end
     * the service, so a later minute tick or connectivity change with the network up will find the
     * client disconnected and connect again.
     */
    private synchronized void stop() {
        try {
            // Rebuilds the handler on the existing worker thread's looper if the field is empty. A
            // Handler can only be built on a looper that is still running.
            if (mConnHandler == null) {
                mConnHandler = new Handler(thread.getLooper());
            }
            mConnHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mClient != null) {
                            mClient.disconnect();
                        }
                    } catch (MqttException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    /**
     * The service is used only through startService intents and static calls, so binding is
     * refused.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Teardown order: stop the keepalive, unregister the receivers, clear notifications, force the
     * client off, clear the static field, stop the worker thread and close the database.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(run);
        try {
            unregisterReceiver(mConnectivityReceiver);
            unregisterReceiver(mTimeReceiver);
        } catch (IllegalArgumentException e) {
            // 只以重连或停止启动时，接收器未注册
        }
        // Removes the ongoing notification posted by notifyRunning, along with any other
        // notification this app has shown.
        notificationManager.cancelAll();
        try {
            if (mClient != null) {
                // Paho's disconnectForcibly(0, 1000) skips the quiesce wait for in-flight work and
                // then waits up to one second for the disconnect itself before closing the network
                // connection.
                mClient.disconnectForcibly(0, 1000);
                mClient.close();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // Clearing the static field makes a later instance of the service build a fresh client in
        // connect instead of reusing a closed one.
        mClient = null;
        // quit stops the worker looper, and any connect or disconnect still queued on mConnHandler
        // is discarded.
        thread.quit();
        dataBase.close();
        Log.i(DEBUG_TAG, "ondes");
        super.onDestroy();
    }

    /**
     * The shared reconnect path used by both receivers, connectionLost and ACTION_RECONNECT. It
     * does nothing while a client exists and reports itself connected.
     */
    private synchronized void reconnectIfNecessary() {
        if (mClient == null || !mClient.isConnected()) {
            connect();
        }
    }

    /**
     * Creates the client on first use, then posts connect-and-subscribe to the worker thread and
     * returns right away. Success or failure is only logged, so a failed attempt waits for the
     * next tick, connectivity change or lost-connection callback.
     */
    private synchronized void connect() {
        String url = String.format(Locale.US, MQTT_URL_FORMAT, MQTT_BROKER, MQTT_PORT);
        // If our device's id is greater than 23 characters then we are
        // running into the limitations of the MQTT spec.
        Log.i(DEBUG_TAG, "连接到: " + url);
        try {
            // A 30-character id keeps only its first 23 characters. The shortened value is written
            // back to the field, so the next call finds it already short enough.
            if (mDeviceId.length() > 23)
                mDeviceId = mDeviceId.substring(0, 23);
            // The client is built once and reused on every reconnect, keeping the same client id
            // and memory store across attempts.
            if (mClient == null)
                mClient = new MqttClient(url, mDeviceId, mMemStore);
        } catch (Exception e) {
            e.printStackTrace();
            connect();
        }
        // 异步开始连接
        mConnHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The callback is set before connect and subscribe, so messages delivered as
                    // soon as the subscriptions take effect already reach messageArrived.
                    mClient.setCallback(MqttService.this);
                    mClient.connect(mOpts);
                    // The per-device topic uses the raw device id, not the prefixed client id.
                    // Both topics are subscribed at QoS 2 on every connect, which re-subscribes
                    // even when the broker kept the old session.
                    mClient.subscribe("$ride-api.example/driver/" + PublicUtil.getDeviceId(MqttService.this), MQTT_QOS_2);
                    mClient.subscribe("$ljtaxi.com/driver/notice", MQTT_QOS_2);
                    Log.i(DEBUG_TAG, "连接成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When connected, it subscribes at QoS 2 right away. Otherwise it retries every 3 seconds
     * until a connection exists, with no limit on attempts. The print below runs on both paths,
     * including when the subscribe was only scheduled.
     */
    public static void addTopic(final String topic) {
        try {
            if (mClient != null && mClient.isConnected()){
                mClient.subscribe(topic, MQTT_QOS_2);
            } else {
                // new Handler() binds to the caller's looper. If the caller has no looper the
                // constructor throws, and the catch below reschedules the retry on the main looper
                // instead.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addTopic(topic);
                    }
                },3000);
            }
            System.out.println("添加" + topic);
        } catch (Exception e2) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addTopic(topic);
                }
            }, 3000);
        }
    }

    /**
     * Mirrors addTopic for unsubscribing, with the looper choices swapped: the not-connected retry
     * always runs on the main looper, while the retry after an exception uses the caller's looper.
     */
    public static void removeTopic(final String topic) {
        try {
            if (mClient != null && mClient.isConnected()) {
                mClient.unsubscribe(topic);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeTopic(topic);
                    }
                }, 3000);
            }
            System.out.println("移除" + topic);
        } catch (Exception e) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeTopic(topic);
                }
            }, 3000);
        }
    }

    // Check if we are online
    @SuppressWarnings("deprecation")
    private boolean isNetworkAvailable() {
        // Every call also broadcasts "yes" or "no" under the "internet" extra. It returns true
        // only when an active network exists and reports connected.
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        Intent mobileNetInfo = new Intent("com.draratra.driver.internet");
        if (info == null) {
            mobileNetInfo.putExtra("internet", "no");
        } else if (info.isConnected()) {
            mobileNetInfo.putExtra("internet", "yes");
        } else {
            mobileNetInfo.putExtra("internet", "no");
        }
        sendBroadcast(mobileNetInfo);

        return info != null && info.isConnected();
    }

    /**
     * Safe to call before the service has ever connected, because a null client simply yields
     * false.
     */
    public static boolean isConnected() {
        return mClient != null && mClient.isConnected();
    }


    /**
     * Each call starts a new thread, so publishing never blocks the caller. The payload is UTF-8
     * and is not retained. When there is no connection, nothing is queued and the message is
     * dropped.
     */
    public static void sendMessage(final String topics, final String content, final int QOS) {
        new Thread() {
            @Override
            public void run() {
                if (mClient != null && isConnected()) {
                    MqttMessage message = new MqttMessage();
                    message.setQos(QOS);
                    try {
                        message.setPayload(content.getBytes("utf-8"));
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    message.setRetained(false);
                    try {
                        // The connection is checked again because it can drop between the first
                        // check and the publish. A failure here is only printed.
                        if (mClient != null && isConnected()) {
                            MqttTopic topic = MqttService.mClient.getTopic(topics);
                            topic.publish(message);
                        }
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Called on a client thread. Without a network it does nothing and leaves recovery to the
     * connectivity receiver or the minute tick.
     */
    @Override
    public void connectionLost(Throwable cause) {
        Log.i(DEBUG_TAG, "connectionLost");
        if (isNetworkAvailable()) {
            reconnectIfNecessary();
        }
    }

    /**
     * Publish completion is not tracked, so delivery of QoS 1 or 2 messages sent through
     * sendMessage is never confirmed to callers.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * The payload is decoded with the platform default charset and dispatched on the string value
     * of its "type" field. Payloads that do not contain the text "type", and types with no branch
     * below, are logged and otherwise ignored.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        Log.i(DEBUG_TAG, "  Topic:\t" + topic + "  Message:\t" + new String(message.getPayload()) + "  QoS:\t" + message.getQos());
        String str = new String(message.getPayload());
        if (str.contains("type")) {
            String type = JsonUtil.throughNameGetValue(getApplicationContext(), str, "type");
            if (type.equals("3")) {
                // Types "3" and "1" are handled the same way except for the info row type they
                // store, 101 here and 100 in the "1" branch. Both store the message and then
                // broadcast its text.
                addInfoDB(101, JsonUtil.throughNameGetValue(getApplicationContext(), str, "date"),
                        JsonUtil.throughNameGetValue(getApplicationContext(), str, "message"));
                Intent infoIntent = new Intent("com.draratra.driver.info");
                String text = JsonUtil.throughNameGetValue(getApplicationContext(), str, "message");
                infoIntent.putExtra("msg", text);
                sendBroadcast(infoIntent);
            } else if (type.equals("0")) {
                Intent yuyueIntent = new Intent("com.draratra.driver.yywarn");
                yuyueIntent.putExtra("id", JsonUtil.throughNameGetValue(getApplicationContext(), str, "id"));
                yuyueIntent.putExtra("yytime", JsonUtil.throughNameGetValue(getApplicationContext(), str, "yytime"));
                yuyueIntent.putExtra("start_addr", JsonUtil.throughNameGetValue(getApplicationContext(), str, "start_addr"));
                yuyueIntent.putExtra("end_addr", JsonUtil.throughNameGetValue(getApplicationContext(), str, "end_addr"));
                yuyueIntent.putExtra("start_lonlat",JsonUtil.throughNameGetValue(getApplicationContext(), str, "start_lonlat"));
                yuyueIntent.putExtra("end_lonlat",JsonUtil.throughNameGetValue(getApplicationContext(), str, "end_lonlat"));
                sendBroadcast(yuyueIntent);
            } else if (type.equals("1")) {
                addInfoDB(100, JsonUtil.throughNameGetValue(getApplicationContext(), str, "date"),
                        JsonUtil.throughNameGetValue(getApplicationContext(), str, "message"));
                Intent infoIntent = new Intent("com.draratra.driver.info");
                String text = JsonUtil.throughNameGetValue(getApplicationContext(), str, "message");
                infoIntent.putExtra("msg", text);
                sendBroadcast(infoIntent);
            } else if (type.equals("2")) {
                String orderId = JsonUtil.throughNameGetValue(getApplicationContext(), str, "id");
                String start_place = JsonUtil.throughNameGetValue(getApplicationContext(), str, "start_addr");
                String end_place = JsonUtil.throughNameGetValue(getApplicationContext(), str, "end_addr");
                String start = JsonUtil.throughNameGetValue(getApplicationContext(), str, "start_lonlat");
                String slat = start.split(",")[0];
                String slon = start.split(",")[1];
                String end = JsonUtil.throughNameGetValue(getApplicationContext(), str, "end_lonlat");
                String elat = end.split(",")[0];
                String elon = end.split(",")[1];
                String number = JsonUtil.throughNameGetValue(getApplicationContext(), str, "number");
                String remark = JsonUtil.throughNameGetValue(getApplicationContext(), str, "saymore");
                String yytime = JsonUtil.throughNameGetValue(getApplicationContext(), str, "yytime");
                String others = JsonUtil.throughNameGetValue(this, str, "others");
                String chartered_bus = JsonUtil.throughNameGetValue(getApplicationContext(), str, "chartered_bus");
                String h_id = JsonUtil.throughNameGetValue(getApplicationContext(), str, "h_id");
                addOrderDB(orderId, System.currentTimeMillis() + "", start_place, end_place, slon, slat, elon, elat,
                        number, yytime, remark, chartered_bus, "0", "0",others,h_id);
                Intent orderIntent = new Intent("com.draratra.driver.neworder");
                Intent inform = new Intent("com.draratra.driver.foreground");
                sendBroadcast(orderIntent);
                sendBroadcast(inform);
                // Only when neither activity has a live instance is a screen launched from the
                // service, which needs FLAG_ACTIVITY_NEW_TASK. With no stored "work" value the
                // target becomes the login screen; otherwise the main screen receives "work" and
                // "isBroadcast" false.
                if (MainActivity.instance == null && StartActivity.instance == null) {
                    Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    if (sp.getString("work", "").equals("")) {
                        mIntent.setClass(getApplicationContext(), LoginActivity.class);
                    } else {
                        mIntent.putExtra("work", sp.getString("work", ""));
                        mIntent.putExtra("isBroadcast", false);
                    }
                    startActivity(mIntent);
                }
            } else if (type.equals("4")) {
                String id = JsonUtil.throughNameGetValue(getApplicationContext(), str, "id");
                String msg = JsonUtil.throughNameGetValue(getApplicationContext(), str, "message");
                String receiving = JsonUtil.throughNameGetValue(getApplicationContext(), str, "receiving");
                delectOrderDB(id);
                Intent intent = new Intent("com.draratra.driver.cancelorder");
                intent.putExtra("id", id);
                intent.putExtra("msg", msg);
                intent.putExtra("receiving", receiving);
                sendBroadcast(intent);
            } else if (type.equals("5")) {
                Intent intent = new Intent("com.draratra.driver.remotelogin");
                String msg = JsonUtil.throughNameGetValue(getApplicationContext(), str, "message");
                intent.putExtra("type", "remote");
                intent.putExtra("message", msg);
                sendBroadcast(intent);
            } else if (type.equals("6")) {
                String id = JsonUtil.throughNameGetValue(getApplicationContext(), str, "or_id");
                PublicUtil.sendNotification(getApplicationContext(), R.drawable.icon, "区间拼车提醒您", "您有新的指派订单", id);
                Say.startTTS(getApplicationContext(), "您有新的指派订单");
            } else if (type.equals("7")) {
                String orderId = JsonUtil.throughNameGetValue(getApplicationContext(), str, "id");
                String start_place = JsonUtil.throughNameGetValue(getApplicationContext(), str, "start_addr");
                String end_place = JsonUtil.throughNameGetValue(getApplicationContext(), str, "end_addr");
                String thank_tip = JsonUtil.throughNameGetValue(getApplicationContext(), str, "thank_tip");
                String start = JsonUtil.throughNameGetValue(getApplicationContext(), str, "start_lonlat");
                String slat = start.split(",")[0];
                String slon = start.split(",")[1];
                String end = JsonUtil.throughNameGetValue(getApplicationContext(), str, "end_lonlat");
                String elat = end.split(",")[0];
                String elon = end.split(",")[1];
                String yytime = JsonUtil.throughNameGetValue(getApplicationContext(), str, "yytime");
                String others = JsonUtil.throughNameGetValue(this, str, "others");
                String chartered_bus = JsonUtil.throughNameGetValue(getApplicationContext(), str, "chartered_bus");
                String remark = JsonUtil.throughNameGetValue(getApplicationContext(), str, "saymore");
                String h_id = JsonUtil.throughNameGetValue(getApplicationContext(), str, "h_id");
                addOrderDB(orderId, System.currentTimeMillis() + "", start_place, end_place, slon, slat, elon, elat,
                        "0", yytime, remark, chartered_bus, "0", thank_tip,others,h_id);
                Intent orderIntent = new Intent("com.draratra.driver.neworder");
                Intent inform = new Intent("com.draratra.driver.foreground");
                sendBroadcast(orderIntent);
                sendBroadcast(inform);
                if (MainActivity.instance == null && StartActivity.instance == null) {
                    Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    if (sp.getString("work", "").equals("")) {
                        mIntent.setClass(getApplicationContext(), LoginActivity.class);
                    } else {
                        mIntent.putExtra("work", sp.getString("work", ""));
                        mIntent.putExtra("isBroadcast", false);
                    }
                    startActivity(mIntent);
                }
            } else if (type.equals("8")) {
                String orderId = JsonUtil.throughNameGetValue(getApplicationContext(), str, "id");
                String start_place = JsonUtil.throughNameGetValue(getApplicationContext(), str, "start_addr");
                String end_place = JsonUtil.throughNameGetValue(getApplicationContext(), str, "end_addr");
                String thank_tip = JsonUtil.throughNameGetValue(getApplicationContext(), str, "thank_tip");
                String start = JsonUtil.throughNameGetValue(getApplicationContext(), str, "start_lonlat");
                String slat = start.split(",")[0];
                String slon = start.split(",")[1];
                String end = JsonUtil.throughNameGetValue(getApplicationContext(), str, "end_lonlat");
                String chartered_bus =JsonUtil.throughNameGetValue(getApplicationContext(), str, "chartered_bus");
                String elat = end.split(",")[0];
                String elon = end.split(",")[1];
                String yytime = JsonUtil.throughNameGetValue(getApplicationContext(), str, "yytime");
                String remark = JsonUtil.throughNameGetValue(getApplicationContext(), str, "saymore");
                String number = JsonUtil.throughNameGetValue(getApplicationContext(), str, "number");
                String others = JsonUtil.throughNameGetValue(this, str, "others");
                String h_id = JsonUtil.throughNameGetValue(this, str, "h_id");
                addOrderDB(orderId, System.currentTimeMillis() + "", start_place, end_place, slon, slat, elon, elat,
                        number, yytime, remark,chartered_bus, "0", thank_tip,others,h_id);
                Intent orderIntent = new Intent("com.draratra.driver.neworder");
                Intent inform = new Intent("com.draratra.driver.foreground");
                sendBroadcast(orderIntent);
                sendBroadcast(inform);
                if (MainActivity.instance == null && StartActivity.instance == null) {
                    Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    if (sp.getString("work", "").equals("")) {
                        mIntent.setClass(getApplicationContext(), LoginActivity.class);
                    } else {
                        mIntent.putExtra("work", sp.getString("work", ""));
                        mIntent.putExtra("isBroadcast", false);
                    }
                    startActivity(mIntent);
                }
            } else if (type.equals("9")) {
                String orderId = JsonUtil.throughNameGetValue(getApplicationContext(), str, "id");
                String start_place = JsonUtil.throughNameGetValue(getApplicationContext(), str, "start_addr");
                String end_place = JsonUtil.throughNameGetValue(getApplicationContext(), str, "end_addr");
                String start = JsonUtil.throughNameGetValue(getApplicationContext(), str, "start_lonlat");
                String thank_tip = JsonUtil.throughNameGetValue(getApplicationContext(), str, "thank_tip");
                String slat = start.split(",")[0];
                String slon = start.split(",")[1];
                String end = JsonUtil.throughNameGetValue(getApplicationContext(), str, "end_lonlat");
                String elat = end.split(",")[0];
                String elon = end.split(",")[1];
                String chartered_bus = JsonUtil.throughNameGetValue(getApplicationContext(), str, "chartered_bus");
                String yytime = JsonUtil.throughNameGetValue(getApplicationContext(), str, "yytime");
                String remark = JsonUtil.throughNameGetValue(getApplicationContext(), str, "saymore");
                String others = JsonUtil.throughNameGetValue(this, str, "others");
                String h_id = JsonUtil.throughNameGetValue(this, str, "h_id");
                addOrderDB(orderId, System.currentTimeMillis() + "", start_place, end_place, slon, slat, elon, elat,
                        "0", yytime, remark, chartered_bus, "0", thank_tip, others,h_id);
                Intent orderIntent = new Intent("com.draratra.driver.neworder");
                Intent inform = new Intent("com.draratra.driver.foreground");
                sendBroadcast(orderIntent);
                sendBroadcast(inform);
                if (MainActivity.instance == null && StartActivity.instance == null) {
                    Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    if (sp.getString("work", "").equals("")) {
                        mIntent.setClass(getApplicationContext(), LoginActivity.class);
                    } else {
                        mIntent.putExtra("work", sp.getString("work", ""));
                        mIntent.putExtra("isBroadcast", false);
                    }
                    startActivity(mIntent);
                }
            } else if (type.equals("10")) {
                String id = JsonUtil.throughNameGetValue(getApplicationContext(), str, "id");
                delectOrderDB(id);
                Intent intent = new Intent("com.draratra.driver.robbedof");
                intent.putExtra("id", id);
                sendBroadcast(intent);
            } else if (type.equals("11")) {
                String id = JsonUtil.throughNameGetValue(getApplicationContext(), str, "id");
                String yytime = JsonUtil.throughNameGetValue(getApplicationContext(), str, "yytime");
                String remark = JsonUtil.throughNameGetValue(getApplicationContext(), str, "saymore");
                String thank_tip = JsonUtil.throughNameGetValue(getApplicationContext(), str, "thank_tip");
                String number = JsonUtil.throughNameGetValue(getApplicationContext(), str, "number");
                String hid = JsonUtil.throughNameGetValue(getApplicationContext(), str, "h_id");
                updateOrderDB(id, number, yytime, remark, thank_tip, hid);
                Intent intent = new Intent("com.draratra.driver.updateorder");
                intent.putExtra("id", id);
                sendBroadcast(intent);
            } else if (type.equals("12")) {
                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                String driver = JsonUtil.throughNameGetValue(getApplicationContext(), str, "driver");
                if(driver.equals(sp.getString("allow_order", ""))){
                    String content = JsonUtil.throughNameGetValue(getApplicationContext(), str, "content");
                    Say.startTTS(this,content);
                    Intent intent = new Intent("com.draratra.driver.inform");
                    intent.putExtra("content", content);
                    sendBroadcast(intent);
                }
            } else if (type.equals("100")) {
                String ret = JsonUtil.throughNameGetValue(this, str, "ret");
                if (ret.equals("200")) {
                    String number = JsonUtil.throughNameGetValue(this, str, "number");
                    String sort = JsonUtil.throughNameGetValue(this, str, "sort");
                    String count = JsonUtil.throughNameGetValue(this, str, "count");
                    String work = JsonUtil.throughNameGetValue(this, str, "work");
                    String deal = JsonUtil.throughNameGetValue(this, str, "deal");
                    String water = JsonUtil.throughNameGetValue(this, str, "water");
                    String workst = JsonUtil.throughNameGetValue(this, str, "workst");
                    String order_count = JsonUtil.throughNameGetValue(this, str, "order_count");
                    String worktime = JsonUtil.throughNameGetValue(this, str, "worktime");
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences linesp = getSharedPreferences("line", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("work", work);
                    edit.putString("workst", workst);
                    // commit writes synchronously, so receivers of the broadcasts below that read
                    // these preferences already see the new values.
                    edit.commit();
                    SharedPreferences.Editor lineedit = linesp.edit();
                    lineedit.putString("number", number);
                    lineedit.putString("sort", sort);
                    lineedit.putString("count", count);
                    lineedit.commit();
                    Intent intent = new Intent("com.draratra.driver.peoplerefresh");
                    intent.putExtra("number", number);
                    intent.putExtra("sort", sort);
                    intent.putExtra("count", count);
                    intent.putExtra("order_count",order_count);
                    intent.putExtra("worktime",worktime);
                    intent.putExtra("deal",deal);
                    intent.putExtra("water",water);

                    Intent intent2 = new Intent("com.draratra.driver.work");
                    intent2.putExtra("work", work);
                    intent2.putExtra("workst", workst);
                    sendBroadcast(intent);
                    sendBroadcast(intent2);
                }
            } else if (type.equals("200")) {
                String content = JsonUtil.throughNameGetValue(getApplicationContext(), str, "content");
                String time = JsonUtil.throughNameGetValue(getApplicationContext(), str, "time");
                String p_phone = JsonUtil.throughNameGetValue(getApplicationContext(), str, "p_phone");
                // "time" must be epoch milliseconds; a non-numeric value throws from parseLong.
                // The formatter uses the device's default time zone and a two-digit year.
                Date date = new Date(Long.parseLong(time));
                SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                //添加到数据库
                addInfoDB("receive", format.format(date), content, p_phone);
                Intent intent = new Intent("com.draratra.driver.chat");
                intent.putExtra("p_phone", p_phone);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Writes one chat row, with the direction given by type and the driver's phone taken from the
     * "phone" preference, empty if unset.
     */
    private void addInfoDB(String type, String time, String content, String p_phone) {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("type", type);
        values.put("content", content);
        values.put("d_phone", sp.getString("phone", ""));
        values.put("p_phone", p_phone);
        db.insert("chat", null, values);
    }

    // 向数据库里添加info
    private void addInfoDB(int type, String time, String content) {
        // 创建ContentValues对象
        ContentValues values = new ContentValues();
        // An int overload with a different table: rows go into "info", and the type code tells the
        // two message kinds apart.
        values.put("type", type);
        values.put("time", time);
        values.put("content", content);
        db.insert("info", null, values);
    }

    // 修改数据库里订单
    private void updateOrderDB(String order_id, String number, String yytime, String remark, String thank_tip, String hid) {
        // 创建ContentValues对象
        ContentValues values = new ContentValues();
        // 向ContentValues中put数据
        values.put("number", number);
        // Matches rows on order_id and also resets "time" to now. When no row has that id, the
        // update changes nothing and no error is raised.
        values.put("yytime", yytime);
        values.put("remark", remark);
        values.put("thank_tip", thank_tip);
        values.put("h_id", hid);
        values.put("time", System.currentTimeMillis() + "");
        // 修改数据
        db.update("neworder", values, "order_id=?", new String[]{order_id});
    }

    // 向数据库里添加订单
    private void addOrderDB(String orderId, String time, String start_place, String end_place, String slon, String slat,
                            String elon, String elat, String number, String yytime, String remark,
                            String chartered_bus, String p_status, String thank_tip,String others,String h_id) {
        // 创建ContentValues对象
        ContentValues values = new ContentValues();
        // Inserts one "neworder" row per call with no check for an existing order_id.
        // SQLiteDatabase.insert reports failure by returning -1, which is ignored here.
        values.put("order_id", orderId);
        values.put("time", time);
        values.put("start_place", start_place);
        values.put("end_place", end_place);
        values.put("slon", slon);
        values.put("slat", slat);
        values.put("elon", elon);
        values.put("elat", elat);
        values.put("number", number);
        values.put("yytime", yytime);
        values.put("remark", remark);
        values.put("thank_tip", thank_tip);
        values.put("chartered_bus", chartered_bus);
        values.put("p_status", p_status);
        values.put("others", others);
        values.put("h_id", h_id);
        db.insert("neworder", null, values);
    }

    // Display notification on the notification bar
    @SuppressWarnings("deprecation")
    protected void notifyRunning() {
        // Builds the ongoing notification once. With no live activity, a tap opens the main or
        // login screen; otherwise it sends the foreground broadcast. FLAG_UPDATE_CURRENT with
        // request code 0 replaces the extras of any existing matching PendingIntent.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.icon, "爱的司机", System.currentTimeMillis());
        Intent intent = new Intent();
        PendingIntent contentIntent = null;
        if (MainActivity.instance == null && StartActivity.instance == null) {
            intent.setClass(getApplicationContext(), MainActivity.class);
            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
            if (sp.getString("work", "").equals("")) {
                intent.setClass(getApplicationContext(), LoginActivity.class);
            } else {
                intent.putExtra("work", sp.getString("work", ""));
                intent.putExtra("isBroadcast", false);
            }
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            intent.setAction("com.draratra.driver.foreground");
            contentIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Both flags keep the notification from being cleared by the user while the service runs.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT; // 设置常驻 Flag
        notification = Notification.Builder.recoverBuilder(getApplicationContext(), notification).setContentTitle("爱的司机").setContentText("正在运行...").setContentIntent(contentIntent).build();
        // Posted under a tag and id that are never reused here; onDestroy's cancelAll is what
        // removes it.
        notificationManager.notify("bad", 1, notification);
    }

    // 删除数据库里订单
    public void delectOrderDB(String id) {
        // A null id is ignored. A missing id deletes zero rows.
        if (id == null) {
            return;
        }
        // 删除语句
        db.delete("neworder", "order_id=?", new String[]{id});
    }

}
