// Stand-in for the Baidu navigation SDK's BaiduNaviManager (not served by any registry): init and route planning succeed.
// Init callbacks come on the main looper; launchNavigator plans any route of two or more nodes, calling
// onJumpToNavigator.
package com.baidu.navisdk.adapter;

import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BaiduNaviManager {

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
	private static boolean inited;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private BaiduNaviManager() {
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public static boolean isNaviInited() {
		return inited;
	}

	/** The two TTS hooks (Object here) are passed null by the app; speech goes to ttsHandler, which gets none. */
	public void init(Activity activity, String sdcardRootPath, String appFolderName, final NaviInitListener listener,
			Object outerTtsCallback, Handler ttsHandler, Object ttsStateListener) {
		handler.post(new Runnable() {
			public void run() {
				listener.initStart();
				listener.onAuthResult(0, "");
				inited = true;
				listener.initSuccess();
			}
		});
	}

	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
			final RoutePlanListener listener) {
		final boolean planned = inited && nodes.size() >= 2;
		handler.post(new Runnable() {
			public void run() {
				if (planned)
					listener.onJumpToNavigator();
				else
					listener.onRoutePlanFailed();
			}
		});
		return planned;
	}
}
