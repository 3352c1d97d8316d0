/*
 * Wraps the app's private "userInfo" preferences. The constructor lazily creates one static
 * preferences and editor pair shared by every instance. putString stays pending until commit.
 */
package com.jy.wuliu.common;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharePreferences {
	private static SharedPreferences spf = null;
	private static SharedPreferences.Editor editor = null;

	public static SharedPreferences getInstance() {
		return getInstance("userInfo", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getInstance(String name, int mode) {
		return MyApplication.getInstance().getSharedPreferences(name, mode);
	}

	public MySharePreferences() {
		if (spf == null)
			spf = getInstance("userInfo", Context.MODE_PRIVATE);
		if (editor == null)
			editor = spf.edit();
	}

	public String getString(String key) {
		// A missing key reads as "".
		return spf.getString(key, "");
	}

	public void putString(String key, String s) {
		editor.putString(key, s);
	}

	public void commit() {
		editor.commit();
	}

	public void clear() {
		// Does nothing until an instance has created the shared editor; otherwise it wipes all
		// keys and commits at once.
		if (editor != null) {
			editor.clear();
			editor.commit();
		}
	}
}
