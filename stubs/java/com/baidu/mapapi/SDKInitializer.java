// Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry): the stand-ins need no key, engine or native library.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** Nothing to load or check: every stand-in works without it. */
	public static void initialize(Context context) {
	}
}
