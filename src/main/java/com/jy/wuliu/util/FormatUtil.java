/*
 * Null-tolerant conversions for loose values such as JSON fields, giving "", 0 or null instead of
 * throwing.
 */
package com.jy.wuliu.util;

import org.json.JSONObject;

public class FormatUtil {

	// null 和 JSON 的 null 都转为 ""
	public static String toString(Object o) {
		if (o == null || o == JSONObject.NULL) {
			return "";
		}
		return o.toString();
	}

	public static String trim(Object o) {
		return toString(o).trim();
	}

	public static int toInt(Object o) {
		try {
			// Parsed as a double and then truncated, so "3.7" gives 3; null and blank text fail to
			// parse and give 0.
			return (int) Double.parseDouble(trim(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double toDouble(Object o) {
		try {
			return Double.parseDouble(trim(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean isNoEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}

	// 不是 JSON 时返回 null
	public static JSONObject toJSONObject(String s) {
		// Any exception, including text that is not JSON, yields null, so callers must check the
		// result.
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			return null;
		}
	}
}
