// Stand-in for the Baidu navigation SDK's BNaviSettingManager (not served by any registry): settings accepted as they are.
// There is no guidance screen for them to change.
package com.baidu.navisdk.adapter;

public class BNaviSettingManager {

	public static void setDayNightMode(int mode) {
	}

	public static void setShowTotalRoadConditionBar(int mode) {
	}

	public static void setVoiceMode(int mode) {
	}

	public static void setPowerSaveMode(int mode) {
	}

	public static void setRealRoadCondition(int mode) {
	}
}
