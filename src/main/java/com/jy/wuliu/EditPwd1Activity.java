/*
 * Changes the user's password. The top button runs the Saripaar validator over the three fields.
 * On success, sendData checks that the new and confirm entries match, then posts all three to
 * editUserPwd.htm. A "d" of "Y" in the reply shows a success alert and closes the screen;
 * otherwise the server's "msg" is shown.
 */
package com.jy.wuliu;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改密码
 */
@ContentView(R.layout.activity_edit_pwd1)
public class EditPwd1Activity extends UcenterActivity {
	/**
	 * The rules run in order 1 to 3, and each needs at least one character; the first one that
	 * fails goes to onValidationFailed with its message.
	 */
	@TextRule(order = 1, minLength = 1, message = "请填写当前密码")
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@TextRule(order = 2, minLength = 1, message = "请填写新密码")
	@ViewInject(R.id.et_new_pwd)
	private EditText et_new_pwd;
	@TextRule(order = 3, minLength = 1, message = "请填写确认密码")
	@ViewInject(R.id.et_check_pwd)
	private EditText et_check_pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		tv_title.setText("账户与安全");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditPwd1Activity.this.finish();
			}
		});
		bt_topbtn.setVisibility(View.VISIBLE);
		// validatorListener is set by a field initialiser, so it already exists when it is
		// attached here.
		validator = new Validator(this);
		validator.setValidationListener(validatorListener);
	}
	
	@Event(type = View.OnClickListener.class, value = { R.id.bt_topbtn })
	private void btnclick(View view){
		if (view.getId()==R.id.bt_topbtn) {
			// Nothing is sent from here; sendData runs only from onValidationSucceeded.
			validator.validate();
		}
	}
	
	protected void sendData() {
		// A mismatch is caught before any request is made: "abc" against "abd" stops here, and no
		// dialog is shown.
		if (!et_new_pwd.getText().toString().equals(et_check_pwd.getText().toString())) {
			CommonUtil.alter("确认密码不一致！！！");
			return;
		}
		progressDialog.show();
		RequestParams params=new RequestParams();
		params.add("serverKey", serverKey);
		params.add("pwd", et_pwd.getText().toString());
		params.add("new_pwd", et_new_pwd.getText().toString());
		params.add("check_pwd", et_check_pwd.getText().toString());
		HttpUtil.post("editUserPwd.htm",params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Replies that arrive as plain text are routed to the JSON failure handler with a
				// null body, so both kinds of failure show the alert and hide the dialog.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200) {
					try {
						// Read only on HTTP 200; a reply without "d" throws JSONException, which
						// is ignored, and the screen stays open.
						if (response.get("d").equals("Y")) {
							CommonUtil.alter("修改成功！！");
							EditPwd1Activity.this.finish();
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
	
	Validator.ValidationListener validatorListener = new Validator.ValidationListener() {
		public void preValidation() {}
		public void onValidationCancelled() {}
		@Override
		public void onValidationSucceeded() {
			sendData();
		}
		@Override
		public void onValidationFailed(View failedView, Rule<?> failedRule) {
			String message = failedRule.getFailureMessage();
			// An EditText that fails gets focus and an inline error; any other view falls back to
			// an alert.
			if (failedView instanceof EditText) {
				failedView.requestFocus();
				((EditText) failedView).setError(message);
			} else {
				CommonUtil.alter(message);
			}
		}
	};
	Validator validator;
}
