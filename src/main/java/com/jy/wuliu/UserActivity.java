/*
 * Builds the user-center screen: it loads the avatar and company name from the inherited userInfoJ
 * and companyJ, wires each row to another screen or dialog, and runs a daily sign-in and
 * coupon-exchange flow. onCreate ends by calling isQd, which asks the server for today's sign-in
 * state and only then gives btn_qd a click handler: toQd signs in, and dialogYhq offers a coupon.
 * A successful sign-in opens dialogYhq; confirming an exchange goes through dhts to dh, which
 * calls isQd again to refresh the button. signCount and yhq are shared state, set from server
 * replies and read by the dialogs and the exchange request. Every request sends serverKey and
 * stores the serverKey returned in its reply in MySharePreferences.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jy.wuliu.common.MySharePreferences;
import com.jy.wuliu.util.CircleTransform;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.DensityUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心页面
 */
public class UserActivity extends UcenterActivity {

	private static final String TAG = "UserActivity";

	// 用户设置
	private RelativeLayout userInfo;

	/* 设置 */
	private RelativeLayout setting;

	/* 联系客服 */
	private RelativeLayout userTel;

	/* 物流设置 */
	private RelativeLayout logisticSet;

	// 车辆
	private RelativeLayout vehicle;

	// 用户优惠券
	private RelativeLayout userCoupon;

	// 邀请码
	private RelativeLayout yaoqingma;

	/**
	 * Sign-in button; onCreate sets no listener on it, so tapping does nothing until an isQd reply
	 * assigns its label, colour and click handler.
	 */
	private Button btn_qd;
	
	/**
	 * Tapping this image opens a dialog showing the sign-in rules picture.
	 */
	private ImageView img_qdgz;

	/**
	 * Consecutive sign-in days as reported by the server; written by isQd and toQd, and shown in
	 * dialogYhq's text.
	 */
	int signCount = 0;

	/**
	 * Coupon value in yuan derived from signCount; 0 means not yet eligible. dialogYhq checks it,
	 * and dh sends it as themoney.
	 */
	int yhq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return; // 未登录：已转去登录
		}

		setContentView(R.layout.activity_user);
		// Hidden again in isQd's success or failure callback.
		progressDialog.show();
		textViewTitle = (TextView) findViewById(R.id.top_title);
		textViewTitle.setText("我的物流");

		Button logoutbtn = (Button) findViewById(R.id.logout);
		img_qdgz=(ImageView)findViewById(R.id.img_qdgz);
		btn_qd = (Button) findViewById(R.id.btn_qd);

		logoutbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the key is cleared, the index screen opens and this activity finishes, so
				// Back cannot return to the user center.
				clearServerKey();
				CommonUtil.alter("成功退出！！！");
				startActivity(new Intent(getApplicationContext(), IndexActivity.class));
				finish();
			}
		});

		// The image URL is the img_url resource followed by the heador path, resized to a 67dp
		// square and cut to a circle. An empty heador skips the load. Any exception, such as a
		// missing JSON key, is only logged, and the rest of onCreate still runs.
		try {
			if (!FormatUtil.toString(userInfoJ.get("heador")).equals("")) {
				ImageView headortxt = (ImageView) findViewById(R.id.heador);
				Picasso.with(this)
						.load(CommonUtil.getStrings(R.string.img_url) + FormatUtil.toString(userInfoJ.get("heador")))
						.resize(DensityUtil.dip2px(67), DensityUtil.dip2px(67)).transform(new CircleTransform())
						.into(headortxt);
			}
			TextView comptxt = (TextView) findViewById(R.id.comp);
			comptxt.setText(FormatUtil.toString(companyJ.get("comp")));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		userInfo = (RelativeLayout) findViewById(R.id.userInfo);
		userInfo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning true for every event except ACTION_UP consumes ACTION_DOWN, so this
				// view keeps receiving the gesture and the UP that triggers navigation still
				// arrives. Each row listener below uses the same pattern.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					startActivity(new Intent(getApplicationContext(), UserSettingActivity.class));
					return false;

				default:
					break;
				}
				return true;
			}
		});
		setting = (RelativeLayout) findViewById(R.id.setting);
		setting.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					CommonUtil.alter("此功能暂未开放！");
					return false;

				default:
					break;
				}
				return true;

			}
		});

		userTel = (RelativeLayout) findViewById(R.id.userTel);
		userTel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// ACTION_CALL places the call directly to the number in the kefuTel resource
					// instead of opening the dialer with it filled in.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + CommonUtil.getStrings(R.string.kefuTel)));
					startActivity(intent);
					return false;
				default:
					break;
				}
				return true;

			}
		});
		userCoupon = (RelativeLayout) findViewById(R.id.userCoupon);
		userCoupon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					startActivity(new Intent(getApplicationContext(), CouponActivity.class));

					return false;
				default:
					break;
				}
				return true;

			}
		});
		yaoqingma = (RelativeLayout) findViewById(R.id.yaoqingma);
		yaoqingma.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					// Dialog size of 320x175 dp, converted to pixels for the current screen
					// density.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(320), DensityUtil.dip2px(175));

					View contentView1 = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_yaoqinma, null);

					Dialog dialogyqm = new Dialog(UserActivity.this, R.style.MyDialogStyle);

					dialogyqm.setContentView(contentView1, lp);

					EditText et = (EditText) contentView1.findViewById(R.id.et_presentercode);

					// If presenter_code is absent, the exception is swallowed and the field stays
					// empty, but the dialog still shows.
					try {
						et.setText(userInfoJ.getString("presenter_code"));
					} catch (JSONException e1) {

					}

					dialogyqm.setCanceledOnTouchOutside(true);
					dialogyqm.show();
					return false;
				default:
					break;
				}
				return true;

			}
		});
		img_qdgz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rules dialog holds only this 300x417 dp ImageView.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(300),DensityUtil.dip2px(417));
                
				ImageView img = new ImageView(UserActivity.this);
                img.setLayoutParams(lp);
  
                img.setImageResource(R.drawable.qdgzinfo);
                
				Dialog dialog = new Dialog(UserActivity.this, R.style.MyDialogStyle);

				dialog.setContentView(img, lp);

				dialog.setCanceledOnTouchOutside(true);
				dialog.show();

			}
		});
		// Must run for btn_qd to get any click behaviour; parentControl then sets up the bottom
		// menu.
		isQd();

		this.parentControl();
	}

	/**
	 * Fetches isSign.json to learn whether the user has signed in today and their consecutive
	 * count. It sets signCount and yhq and rebinds btn_qd. It is called from onCreate and again
	 * after a successful sign-in or exchange.
	 */
	protected void isQd() {
		RequestParams params = new RequestParams();
		params.add("serverKey", serverKey);
		HttpUtil.get("isSign.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			@SuppressLint("NewApi")
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.hide();
				// A non-200 status skips all parsing. A JSONException from a missing key stops the
				// update silently, which on the first load leaves btn_qd with no listener.
				if (statusCode == 200)
					try {
						MySharePreferences mspf = new MySharePreferences();
						mspf.putString("serverKey", response.getString("serverKey"));
						mspf.commit();

						int isQd = FormatUtil.toInt(response.getString("isQd"));
						// Example: signCount 12 fails the 15 check and passes the 10 check, so yhq
						// becomes 30; a signCount of 4 leaves yhq at 0.
						signCount = FormatUtil.toInt(response.getString("signCount"));

						// 按连续签到天数确定可兑换的抵用券金额
						if (signCount >= 15) {
							yhq = 60;
						} else if (signCount >= 10) {
							yhq = 30;
						} else if (signCount >= 5) {
							yhq = 10;
						} else {
							yhq = 0;
						}

						// An isQd of 1 means the user has already signed in today: the button
						// turns grey, shows the day count and opens the coupon dialog. Otherwise
						// the button keeps its layout appearance and tapping it signs in.
						if (isQd == 1) {
							btn_qd.setBackground(getBaseContext().getResources().getDrawable(R.color.bg_btn_gay));
							btn_qd.setText("已签到" + signCount + "天");
							btn_qd.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogYhq();

								}
							});

						} else {

							btn_qd.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									toQd();

								}

							});

						}
					} catch (JSONException e) {

					}

				super.onSuccess(statusCode, headers, response);

			}
		});

	}

	/**
	 * Shows the coupon dialog based on the current yhq and signCount values. Both buttons are
	 * rebound each time it opens, because a new dialog is inflated on every call.
	 */
	private void dialogYhq() {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(320), DensityUtil.dip2px(358));

		View contentView1 = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_yhq, null);

		final Dialog dialogyhq = new Dialog(UserActivity.this, R.style.MyDialogStyle);

		dialogyhq.setContentView(contentView1, lp);

		TextView tv_yhqtitle = (TextView) contentView1.findViewById(R.id.tv_yhqtitle);
		Button btn_yhqduih = (Button) contentView1.findViewById(R.id.btn_yhqduih);
		Button btn_yhqzz = (Button) contentView1.findViewById(R.id.btn_yhqzz);
		// Only a nonzero yhq lets the exchange button continue to the dhts confirmation; at 0 it
		// just shows a hint and the dialog stays open.
		if (yhq != 0) {
			tv_yhqtitle.setText("恭喜您，\n可兑换" + yhq + "元抵用券一张");
			btn_yhqduih.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogyhq.dismiss();
					dhts();
				}
			});
			btn_yhqzz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogyhq.dismiss();
				}
			});

		} else {
			tv_yhqtitle.setText("您已经连续签到" + signCount + "天了，\n请继续努力吧。");
			btn_yhqduih.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.alter("您还没有达到兑换资格，\n请继续努力吧");
				}
			});
			btn_yhqzz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogyhq.dismiss();
				}
			});
		}

		dialogyhq.setCanceledOnTouchOutside(true);
		dialogyhq.show();
	}

	/**
	 * Confirmation step before exchanging. Only the enter button leads to dh, so dismissing by
	 * touching outside sends no request.
	 */
	private void dhts() {
		final Dialog dialogyTs = new Dialog(UserActivity.this, R.style.MyDialogStyle);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(320), DensityUtil.dip2px(275));

		View contentView1 = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_ts, null);

		dialogyTs.setContentView(contentView1, lp);

		Button btn_enter = (Button) contentView1.findViewById(R.id.btn_enter);
		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogyTs.dismiss();
				dh();
			}
		});
		dialogyTs.setCanceledOnTouchOutside(true);
		dialogyTs.show();
	}

	/**
	 * Asks CouponExchange.json to exchange a coupon worth yhq. The amount sent is whatever yhq
	 * held when the request was made, and the success dialog reads yhq again to show the value.
	 */
	private void dh() {
		RequestParams params = new RequestParams();
		params.add("serverKey", serverKey);
		params.add("themoney", FormatUtil.toString(yhq));
		HttpUtil.get("CouponExchange.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			@SuppressLint("NewApi")
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200)
					try {

						MySharePreferences mspf = new MySharePreferences();
						mspf.putString("serverKey", response.getString("serverKey"));
						mspf.commit();
						// A "d" value of "Y" means the exchange succeeded; any other value shows
						// the server's msg text as the error.
						if (response.get("d").equals("Y")) {
							Dialog dialogyTs1 = new Dialog(UserActivity.this, R.style.MyDialogStyle);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(320),DensityUtil.dip2px(275));
							View contentView1 = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_ts1,null);
							TextView tv_yhqtitle = (TextView) contentView1.findViewById(R.id.tv_yhqtitle);
							tv_yhqtitle.setText("恭喜您获得" + yhq + "元抵用券一张！");
							dialogyTs1.setContentView(contentView1, lp);
							dialogyTs1.setCanceledOnTouchOutside(true);
							dialogyTs1.show();
							// Refreshes the sign-in state so the button and counts reflect the
							// exchange.
							isQd();

						} else
							CommonUtil.alter(FormatUtil.toString(response.get("msg")));

					} catch (JSONException e) {
						
					}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * Requests doSignCust.json to record today's sign-in. On success it recomputes yhq from the
	 * returned count and opens the coupon dialog right away.
	 */
	private void toQd() {
		RequestParams params = new RequestParams();
		params.add("serverKey", serverKey);
		HttpUtil.get("doSignCust.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			@SuppressLint("NewApi")
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200)
					try {

						MySharePreferences mspf = new MySharePreferences();
						mspf.putString("serverKey", response.getString("serverKey"));
						mspf.commit();
						if (response.get("d").equals("Y")) {
							// Starts an asynchronous refresh; its reply will later set signCount
							// and yhq again from isSign.json, and the lines below use the count
							// from this reply.
							isQd();
							// On success, msg carries the new consecutive-day count rather than a
							// message.
							signCount = FormatUtil.toInt(response.get("msg"));
							// Reset first so a count under 5 leaves no coupon value from an
							// earlier reply. Example: msg 5 gives yhq 10.
							yhq = 0;
							if (signCount >= 15) {
								yhq = 60;
							} else if (signCount >= 10) {
								yhq = 30;
							} else if (signCount >= 5) {
								yhq = 10;
							}
							dialogYhq();

						} else
							CommonUtil.alter(FormatUtil.toString(response.get("msg")));

					} catch (JSONException e1) {
						
					}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * Binds the inherited bottom-menu views to the inherited touch listeners, then marks the user
	 * tab as current with its green icon and text colour.
	 */
	private void parentControl() {
		linearLayoutHome = (LinearLayout) findViewById(R.id.menu_home);
		linearLayoutHome.setOnTouchListener(linearLayoutHomet);
		linearLayoutRewu = (LinearLayout) findViewById(R.id.menu_renwu);
		linearLayoutRewu.setOnTouchListener(linearLayoutRewut);
		linearLayoutUser = (LinearLayout) findViewById(R.id.menu_user);
		linearLayoutUser.setOnTouchListener(linearLayoutUsert);
		imageViewUser = (ImageView) findViewById(R.id.menu_user_img);
		imageViewUser.setImageResource(R.drawable.foot_green3);
		textViewUser = (TextView) findViewById(R.id.menu_user_text);
		textViewUser.setTextColor(Color.parseColor("#00a99d"));
	}
}
