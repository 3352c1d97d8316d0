/*
 * Lazily created singleton that sends form posts and multipart uploads to the site_url server
 * through HttpUtil's shared client, and loads images with Picasso. Both requests pass the response
 * text to XCallBack only on success; on failure a toast is shown and the callback is not called.
 */
package com.jy.wuliu.util;

import android.widget.ImageView;

import com.jy.wuliu.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

/**
 * POST、文件上传和图片显示
 */
public class XUtilsHelper {

	private static XUtilsHelper instance;

	public interface XCallBack {
		void onResponse(String result);
	}

	public static synchronized XUtilsHelper getInstance() {
		if (instance == null) {
			instance = new XUtilsHelper();
		}
		return instance;
	}

	public void post(String url, Map<String, String> maps, XCallBack callback) {
		// url is appended to the site_url resource, so it is a path on that server.
		HttpUtil.client.post(CommonUtil.getStrings(R.string.site_url) + url, new RequestParams(maps), handler(callback));
	}

	public void upLoadFile(String url, Map<String, String> maps, Map<String, File> files, XCallBack callback) {
		RequestParams params = new RequestParams(maps);
		// Forces multipart even when files is empty, so the server always receives the same
		// encoding.
		params.setForceMultipartEntityContentType(true);
		try {
			// Each file is sent as image/jpeg; one that cannot be opened stops the whole upload
			// with a toast, and no request is sent.
			for (Map.Entry<String, File> entry : files.entrySet()) {
				params.put(entry.getKey(), entry.getValue(), "image/jpeg");
			}
		} catch (FileNotFoundException e) {
			CommonUtil.alter("图片上传失败");
			return;
		}
		HttpUtil.client.post(CommonUtil.getStrings(R.string.site_url) + url, params, handler(callback));
	}

	// isRelative：path 相对于图片服务地址
	public void bindCommonImage(ImageView iv, String path, boolean isRelative) {
		// Relative paths get the img_url prefix; others are loaded as given.
		String url = isRelative ? CommonUtil.getStrings(R.string.img_url) + path : path;
		Picasso.with(iv.getContext()).load(url).into(iv);
	}

	private TextHttpResponseHandler handler(final XCallBack callback) {
		return new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				callback.onResponse(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				CommonUtil.alter("服务器响应异常！");
			}
		};
	}
}
