/*
 * Turns the text of a JSON array of flat objects into a list with one string map per element, in
 * array order. Both public readers hand their input to the same parser, so they accept the same
 * text and give the same shape.
 */
package com.torletia.payment.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	// 月卡列表
	public static List<Map<String, String>> getMonthCar(String json) throws JSONException {
		return getList(json);
	}

	// 月卡计费规则
	public static List<Map<String, String>> getMonthCarMoney(String json) throws JSONException {
		return getList(json);
	}

	private static List<Map<String, String>> getList(String json) throws JSONException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Throws JSONException when the text is not an array or an element is not an object. An
		// empty array gives an empty list.
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			// A HashMap, so the order of keys within an object is not kept.
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.getString(key));
			}
			list.add(map);
		}
		return list;
	}
}
