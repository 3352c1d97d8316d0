/*
 * Lets a signed-in user edit their profile and saves it to the server. onCreate fills the fields
 * from the inherited user JSON, loads the avatar, and wires up the submit button and the sex
 * picker. Touching submit runs the Validator, whose success callback calls sendData. sendData
 * sends the fields with the session key to saveInfo.json. On a "Y" reply it calls getDate to
 * reload the user and session key from initUserCenter.json, sets result code CODE_EIDTUSER and
 * finishes. The inherited progressDialog is shown before the save and hidden by the response
 * callbacks.
 */
package com.jy.wuliu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.wuliu.common.BaseConst;
import com.jy.wuliu.util.CircleTransform;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.DensityUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_setting)
public class UserSettingActivity extends UcenterActivity implements
		Validator.ValidationListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Binds the @ViewInject fields; every view field used below is null until this runs.
			x.view().inject(this);
			tv_title.setText("信息修改");
			iv_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// The validator reads the rule annotations on the fields below and reports back
			// through this activity's listener methods.
			this.validator = new Validator(this);
			this.validator.setValidationListener(this);
			realname.setText(FormatUtil.toString(userInfoJ.get("realname")));
			sex.setText(FormatUtil.toString(userInfoJ.get("sex")));
			mobile.setText(FormatUtil.toString(userInfoJ.get("mobile")));
			email.setText(FormatUtil.toString(userInfoJ.get("email")));
			phone.setText(FormatUtil.toString(userInfoJ.get("phone")));
			qq.setText(FormatUtil.toString(userInfoJ.get("qq")));
			// The avatar is loaded only when "heador" is non-empty. Its path is appended to the
			// img_url base, resized to a 67dp square and cropped to a circle.
			if (!(FormatUtil.toString(getUserInfo().get("heador")).equals(""))) {
				Picasso.with(getBaseContext())
						.load(CommonUtil.getStrings(R.string.img_url)
								+ FormatUtil.toString(getUserInfo().get("heador")))
						.resize(DensityUtil.dip2px(67),
								DensityUtil.dip2px(67))
						.transform(new CircleTransform()).into(iv_heador);
			}
			tv_username.setText(FormatUtil.toString(getUserInfo().get("username")));
			((Button) findViewById(R.id.regBtn))
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							// Validation runs on ACTION_UP, and false lets the button still handle
							// the event. Every other action returns true and is consumed here.
							if (arg1.getAction() == MotionEvent.ACTION_UP) {
								validator.validate();
								return false;
							}
							return true;
						}

					});
			sex.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// On ACTION_DOWN the sex field opens a two-item list dialog instead of taking
					// typed input. The tapped item's text, chosen by its index, replaces the
					// field.
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingActivity.this);
						final String[] cities = { "男", "女" };
						builder.setItems(cities,
								new DialogInterface.OnClickListener() {
									// 点击对话框中的item处理事件
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										sex.setText(cities[which]);
									}
								});
						builder.show();
						return false;
					}
					return true;
				}
			});
		}catch (Exception e) {
			// Any setup failure, such as a JSON lookup on the user info throwing, is shown as an
			// alert with the exception message.
			CommonUtil.alter(e.getMessage());
		}
	}
	@ViewInject(R.id.iv_heador)
	private ImageView iv_heador;
	@ViewInject(R.id.tv_username)
	private TextView tv_username;
	/**
	 * Order sets the sequence in which rules are checked: realname (1), sex (2), mobile (3), then
	 * email required (4) and format (5). Phone and qq have no rules.
	 */
	@Required(order = 4, message = "请输入邮箱")
	@Email(order = 5, message = "邮箱格式不对")
	@ViewInject(R.id.email)
	EditText email;
	@Required(order = 2, message = "请选择性别")
	@ViewInject(R.id.sex)
	EditText sex;
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.qq)
	EditText qq;
	
	/**
	 * Length must be exactly 11 characters, so a 10-digit number such as "1380013800" fails with
	 * this message.
	 */
	@TextRule(order = 3, minLength = 11, maxLength = 11, message = "请输入正确的手机号码")
	@ViewInject(R.id.mobile)
	EditText mobile;
	@TextRule(order = 1, minLength = 2, maxLength = 6, message = "真实姓名填写不正确")
	@ViewInject(R.id.realname)
	EditText realname;

	Validator validator;

	@Override
	public void onValidationSucceeded() {
		sendData();
	}

	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		// An EditText that fails gets focus and an inline error; any other view falls back to an
		// alert.
		String message = failedRule.getFailureMessage();
		if (failedView instanceof EditText) {
			failedView.requestFocus();
			((EditText) failedView).setError(message);
		} else {
			CommonUtil.alter(message);
		}
	}

	public void onValidationCancelled() {
	}

	protected void sendData() {
		// The dialog shown here is hidden in both the failure and success callbacks.
		progressDialog.show();
		RequestParams rp = new RequestParams();
		rp.add("serverKey", this.serverKey);
		rp.add("realname", realname.getText().toString());
		rp.add("sex", sex.getText().toString());
		rp.add("mobile", mobile.getText().toString());
		rp.add("email", email.getText().toString());
		rp.add("phone", phone.getText().toString());
		rp.add("qq", qq.getText().toString());
		// The edited fields travel as request parameters together with serverKey, which identifies
		// the session.
		HttpUtil.get("saveInfo.json", rp, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				progressDialog.hide();
				// Only status 200 is handled. A "d" value of "Y" means saved; otherwise the
				// server's "msg" is shown. A JSONException, for example when "d" is absent, is
				// swallowed silently.
				if (statusCode == 200) {
					try {
						if (response.get("d").equals("Y")) {
							CommonUtil.alter("修改成功！！");
							// Refreshes the stored user before returning CODE_EIDTUSER to the
							// caller.
							getDate();
							setResult(BaseConst.CODE_EIDTUSER);
							finish();
						} else {
							CommonUtil.alter(FormatUtil.toString(response
									.get("msg")));
						}
					} catch (JSONException e) {

					}
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}

	/**
	 * Fetches the user-center data with the current serverKey. On "Y" it stores the returned
	 * serverKey and the user string through the inherited setters; otherwise it shows "msg".
	 */
	protected void getDate() {
		RequestParams rp = new RequestParams();
		rp.add("serverKey", this.serverKey);
		HttpUtil.get("initUserCenter.json", rp, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200) {
					try {
						if (response.get("d").equals("Y")) {
							setServerKey(FormatUtil.toString(response
									.get("serverKey")));
							setUser(FormatUtil.toString(response.get("user")));
						} else {
							CommonUtil.alter(FormatUtil.toString(response
									.get("msg")));
						}
					} catch (JSONException e) {
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	public void preValidation() {

	}
}
