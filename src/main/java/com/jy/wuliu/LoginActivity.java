/*
 * Login screen that first checks both fields are non-empty. It then posts the credentials and the
 * push registration ID to loginValidateNL.json. A success answer stores the returned serverKey and
 * user data through BaseActivity and opens NewIndexActivity. Any other answer shows the server's
 * msg and keeps the user here.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends NoLoginActivity {

	@ViewInject(R.id.et_username)
	private EditText et_username;
	@ViewInject(R.id.et_password)
	private EditText et_password;
	@ViewInject(R.id.bt_login)
	private Button bt_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		tv_title.setText("登录");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		String username = FormatUtil.toString(et_username.getText()).trim();
		// The password is trimmed too, so leading or trailing spaces never reach the server.
		String password = FormatUtil.toString(et_password.getText()).trim();
		if (username.equals("")) {
			CommonUtil.alter("用户名不能为空！！");
			return;
		}
		if (password.equals("")) {
			CommonUtil.alter("密码不能为空！！");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		// mobileid is this installation's JPush registration ID.
		params.put("mobileid", JPushInterface.getRegistrationID(getApplicationContext()));
		progressDialog.show();
		HttpUtil.post("loginValidateNL.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.hide();
				// Both HTTP 200 and d equal to Y are required. If d or msg is missing, get throws
				// JSONException, which is caught and nothing is shown.
				if (statusCode == 200) {
					try {
						if (response.get("d").equals("Y")) {
							CommonUtil.alter("登录成功！！！");
							// The key is saved before the next screen starts, so that screen's
							// getServerKey check already finds a logged-in user.
							setServerKey(FormatUtil.toString(response.get("serverKey")));
							setUser(FormatUtil.toString(response.get("data")));
							Intent i = new Intent(getApplicationContext(), NewIndexActivity.class);
							// CLEAR_TOP removes any activities above an existing NewIndexActivity
							// in the task, so the index is not stacked over older screens.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							finish();
						} else {
							CommonUtil.alter(FormatUtil.toString(response.get("msg")));
						}
					} catch (JSONException e) {
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
}
