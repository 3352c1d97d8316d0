/*
 * Static push helpers. One picks the push vendor code from the device maker, and the other stores
 * a push token in shared preferences.
 */
package com.jy.wuliu;

import android.os.Build;

import com.jy.wuliu.common.MyApplication;
import com.jy.wuliu.common.MySharePreferences;
import com.jy.wuliu.push.PushVendor;

public class MainApplication extends MyApplication {

	// 华为设备用华为推送，其他设备用极光推送
	public static String getPushVendorCode() {
		if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
			return PushVendor.HUAWEI.code;
		}
		return PushVendor.JPUSH.code;
	}

	public static void setPushToken(String token) {
		MySharePreferences.getInstance().edit().putString("pushToken", token).commit();
	}
}
