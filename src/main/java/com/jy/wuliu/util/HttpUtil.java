package com.jy.wuliu.util;

import com.jy.wuliu.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {

	static AsyncHttpClient client = new AsyncHttpClient();

	// 平台接口
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(CommonUtil.getStrings(R.string.site_url) + url, params, handler);
	}

	// 定位服务接口
	public static void getDw(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(CommonUtil.getStrings(R.string.dw_url) + url, params, handler);
	}
}
