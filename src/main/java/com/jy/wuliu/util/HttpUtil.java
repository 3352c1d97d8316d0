package com.jy.wuliu.util;

import android.content.Context;

import com.jy.wuliu.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class HttpUtil {

	// Each request gets a context of its own over the client's shared one: the client keeps the
	// connection of a request in its context, and requests run at the same time.
	static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	// 平台接口
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(CommonUtil.getStrings(R.string.site_url) + url, params, handler);
	}

	// 平台接口，参数放在请求体中（密码等）
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(CommonUtil.getStrings(R.string.site_url) + url, params, handler);
	}

	// 定位服务接口
	public static void getDw(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(CommonUtil.getStrings(R.string.dw_url) + url, params, handler);
	}
}
