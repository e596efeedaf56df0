// Stand-in for the Pgyer SDK's crash reporter (not served by any registry): logs uncaught crashes locally.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {

	private static Thread.UncaughtExceptionHandler previous;
	private static Thread.UncaughtExceptionHandler handler;

	public static synchronized void register(Context context) {
		if (handler != null) {
			return;
		}
		previous = Thread.getDefaultUncaughtExceptionHandler();
		handler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e("PgyCrashManager", "crash in thread " + thread.getName(), e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	public static synchronized void unregister() {
		if (handler == null) {
			return;
		}
		if (Thread.getDefaultUncaughtExceptionHandler() == handler) {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		handler = null;
		previous = null;
	}
}
