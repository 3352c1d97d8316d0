/*
 * Shortcuts for a short toast and for string and drawable resources, all resolved through
 * MyApplication's instance, so they work only after the application has been created.
 */
package com.jy.wuliu.util;

import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.jy.wuliu.common.MyApplication;

public class CommonUtil {

	// 提示信息
	public static void alter(String msg) {
		Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static String getStrings(int id) {
		return MyApplication.getInstance().getString(id);
	}

	public static Drawable getDrawable(int id) {
		return MyApplication.getInstance().getResources().getDrawable(id);
	}
}
