/*
 * Common parent for the app's screens. It registers each activity with MyApplication for its
 * lifetime and owns a shared progress dialog. It also wraps the preference store that keeps the
 * login key and the cached user JSON, which setServerKey, clearServerKey and setUser write through
 * MySharePreferences. refreshUser reloads the user from the server into that store. MenuTouch lets
 * the bottom menu switch screens without reopening the screen already shown.
 */
package com.jy.wuliu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.wuliu.common.MyApplication;
import com.jy.wuliu.common.MySharePreferences;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.jy.wuliu.view.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

	public ProgressDialog progressDialog;
	/**
	 * Copy taken in onCreate, which setServerKey and clearServerKey keep up to date. getServerKey
	 * always reads the preferences again.
	 */
	public String serverKey = "";
	public XListView listViewAll;
	public TextView textViewTitle;

	// 底部菜单：首页、任务、我的
	public LinearLayout linearLayoutHome;
	public LinearLayout linearLayoutRewu;
	public LinearLayout linearLayoutUser;
	public ImageView imageViewUser;
	public TextView textViewUser;
	public View.OnTouchListener linearLayoutHomet = new MenuTouch(IndexActivity.class);
	public View.OnTouchListener linearLayoutRewut = new MenuTouch(RenwuActivity.class);
	public View.OnTouchListener linearLayoutUsert = new MenuTouch(UserActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候……");
		serverKey = getServerKey();
	}

	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	class MenuTouch implements View.OnTouchListener {
		private Class<?> target;

		MenuTouch(Class<?> target) {
			this.target = target;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// DOWN and MOVE return true, so the view keeps receiving the gesture and gets the UP.
			// A screen is started only on UP, and false is returned there.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// isInstance also matches subclasses, so tapping the entry for the current screen
				// type opens nothing.
				if (!target.isInstance(BaseActivity.this)) {
					startActivity(new Intent(getApplicationContext(), target));
				}
				return false;
			}
			return true;
		}
	}

	public String getServerKey() {
		return new MySharePreferences().getString("serverKey");
	}

	public void setServerKey(String key) {
		serverKey = key;
		MySharePreferences mspf = new MySharePreferences();
		mspf.putString("serverKey", key);
		mspf.commit();
	}

	// 退出登录
	public void clearServerKey() {
		serverKey = "";
		MySharePreferences mspf = new MySharePreferences();
		mspf.putString("serverKey", "");
		// Logging out also blanks the cached user, after which getUserInfo throws JSONException
		// when it parses the empty string.
		mspf.putString("user", "");
		mspf.commit();
	}

	public JSONObject getUserInfo() throws JSONException {
		return new JSONObject(new MySharePreferences().getString("user"));
	}

	public void setUser(String user) {
		MySharePreferences mspf = new MySharePreferences();
		mspf.putString("user", user);
		mspf.commit();
	}

	// 从服务器重新读取用户信息
	public void refreshUser() {
		RequestParams params = new RequestParams();
		params.put("serverKey", getServerKey());
		HttpUtil.get("app/getUserDate.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Only d equal to lower-case y refreshes the cache. Any other answer leaves the
				// stored user as it was.
				if ("y".equals(response.opt("d"))) {
					setUser(FormatUtil.toString(response.opt("data")));
				}
			}
		});
	}

	// 状态栏颜色（Android 5.0 起）
	public void setWindowStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.parseColor("#00a99d"));
		}
	}
}
