/*
 * Converts dp to pixels using the application's screen density.
 */
package com.jy.wuliu.util;

import com.jy.wuliu.common.MyApplication;

public class DensityUtil {

	// dp 转 px
	public static int dip2px(float dpValue) {
		float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 60dp at density 1.5 gives 90.5, cast to 90.
		return (int) (dpValue * scale + 0.5f);
	}
}
