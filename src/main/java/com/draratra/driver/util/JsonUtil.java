package com.draratra.driver.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values out of the server's and the push messages' JSON text.
 */
public class JsonUtil {

	/**
	 * The value of key in the JSON object json, as text: a string as it is, a number or boolean
	 * as its text, JSON null as "null", a nested object or array as its JSON text. "" when the key
	 * is missing or json is empty or not a JSON object.
	 */
	public static String throughNameGetValue(Context context, String json, String key) {
		if (json == null) {
			return "";
		}
		try {
			JSONObject object = new JSONObject(json);
			if (!object.has(key)) {
				return "";
			}
			return String.valueOf(object.get(key));
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * The elements of the JSON array jsonArray, each as text (strings as they are, objects and
	 * arrays as their JSON text). An empty array when jsonArray is empty or not a JSON array.
	 */
	public static String[] jsonArrayToStringArray(String jsonArray) {
		if (jsonArray == null) {
			return new String[0];
		}
		try {
			JSONArray array = new JSONArray(jsonArray);
			String[] strings = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				strings[i] = String.valueOf(array.get(i));
			}
			return strings;
		} catch (JSONException e) {
			return new String[0];
		}
	}
}
