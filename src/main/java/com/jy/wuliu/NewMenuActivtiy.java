/*
 * Drives a side-drawer menu screen and a daily sign-in coupon flow. onCreate reads the stored
 * server key to set isLogin, then isQd asks the server for the sign-in state. From that reply it
 * works out the coupon tier and chooses what a click on ll_menu3 does: sign in through toQd, or
 * show the coupon dialog through dialogYhq. The coupon path runs dialogYhq, then dhts, then dh.
 * Each server reply stores the returned serverKey, and a successful sign-in or exchange runs isQd
 * again so signCount, yhq and the ll_menu3 click stay current. Touching a drawer row opens the
 * matching screen; the seventh row first reloads user data and picks an auth screen from the
 * company's check status.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.DensityUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.jy.wuliu.view.LoginDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class NewMenuActivtiy extends BaseActivity {

	/**
	 * Injected through the xUtils ViewInject annotation; drawerinit gives each row below its own
	 * LinearLayoutRewut touch listener.
	 */
	@ViewInject(R.id.ll_menu1)
	public LinearLayout ll_menu1;

	@ViewInject(R.id.ll_user)
	public LinearLayout ll_user;

	@ViewInject(R.id.ll_menu2)
	public LinearLayout ll_menu2;

	@ViewInject(R.id.ll_menu3)
	public LinearLayout ll_menu3;

	@ViewInject(R.id.ll_menu4)
	public LinearLayout ll_menu4;

	@ViewInject(R.id.ll_menu5)
	public LinearLayout ll_menu5;

	@ViewInject(R.id.ll_menu6)
	public LinearLayout ll_menu6;

	@ViewInject(R.id.ll_menu7)
	public LinearLayout ll_menu7;

	@ViewInject(R.id.drawer_layout)
	public DrawerLayout drawer_layout;

	/**
	 * Built on the first toLogin call and reused afterwards, so its click listener is attached
	 * once.
	 */
	private LoginDialog ld = null;

	/**
	 * Set when onCreate finds a non-empty stored key or when a login reply reports success.
	 */
	public boolean isLogin = false;

	public Context context = null;

	/**
	 * Only dismissed in onDestroy when non-null.
	 */
	private Dialog dialogyqm = null;

	/**
	 * Rules-image dialog, built once on the first ll_menu3 touch and shown on every later touch.
	 */
	private Dialog dialogqd = null;

	/**
	 * Cached coupon dialog. Its text and button actions are fixed when it is built, so toQd and dh
	 * set it to null to force a rebuild with the new counts.
	 */
	private Dialog dialogyhq = null;

	/**
	 * Consecutive sign-in count from the server; yhq is the coupon amount derived from it: 15 or
	 * more gives 60, 10 to 14 gives 30, 5 to 9 gives 10, otherwise 0.
	 */
	int signCount = 0;
	int yhq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// serverKey is inherited; an empty stored key means no login yet.
		serverKey = getServerKey();
		if (!serverKey.equals("")) {
			isLogin = true;
		}
		// Runs whether or not the user is logged in, sending the key as it stands, possibly empty.
		isQd();
	}

	/**
	 * Keeps the drawer locked closed so an edge swipe cannot open it. The lock is lifted only
	 * while the drawer is open, so a swipe can close it, and is restored after it closes. The
	 * drawer therefore has to be opened from code.
	 */
	public void drawerinit() {
		// 关闭侧滑手势
		drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// 侧滑菜单监听
		drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// 当抽屉展开的时候,打开侧滑手势
				drawer_layout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// 当抽屉关闭的时候,关闭侧滑手势
				drawer_layout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		});
		// 监听侧滑菜单上的view触摸事件
		ll_menu1.setOnTouchListener(new LinearLayoutRewut());
		ll_user.setOnTouchListener(new LinearLayoutRewut());
		ll_menu2.setOnTouchListener(new LinearLayoutRewut());
		ll_menu3.setOnTouchListener(new LinearLayoutRewut());
		ll_menu4.setOnTouchListener(new LinearLayoutRewut());
		ll_menu5.setOnTouchListener(new LinearLayoutRewut());
		ll_menu6.setOnTouchListener(new LinearLayoutRewut());
		ll_menu7.setOnTouchListener(new LinearLayoutRewut());
	}

	/**
	 * Handles every drawer row. It acts only on ACTION_UP, so a tap fires once rather than on
	 * every move event.
	 */
	class LinearLayoutRewut implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v.getId() == R.id.ll_menu1) {
					startActivity(new Intent(context, RenwuActivity.class));
				} else if (v.getId() == R.id.ll_user) {
					startActivity(new Intent(context, UserSettingActivity.class));
				} else if (v.getId() == R.id.ll_menu2) {
					startActivity(new Intent(context, CouponActivity.class));
				} else if (v.getId() == R.id.ll_menu3) {
					// Dialog is 300 by 417 dp showing the rules image, and tapping outside it
					// closes it.
					if (dialogqd == null) {
						dialogqd = new Dialog(context, R.style.MyDialogStyle);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								DensityUtil.dip2px(300), DensityUtil.dip2px(417));
						ImageView img = new ImageView(context);
						img.setLayoutParams(lp);
						img.setImageResource(R.drawable.qdgzinfo);
						dialogqd.setContentView(img, lp);
						dialogqd.setCanceledOnTouchOutside(true);
					}
					dialogqd.show();
					// The listener returned true for ACTION_DOWN, so the view never saw the press
					// and would not click by itself. performClick explicitly runs the ll_menu3
					// click listener installed by isQd, which opens sign-in or the coupon dialog
					// over the rules image.
					v.performClick();
				} else if (v.getId() == R.id.ll_menu4) {
					startActivity(new Intent(context, CustSerActivity.class));
				} else if (v.getId() == R.id.ll_menu5) {
					startActivity(new Intent(context, YqmActivity.class));
				} else if (v.getId() == R.id.ll_menu6) {
					Intent intent = new Intent(getApplicationContext(),
							SettingActivity.class);
					startActivity(intent);
				} else if (v.getId() == R.id.ll_menu7) {
					// 受理企业认证流程入口
					RequestParams params = new RequestParams();
					// Sends the current key to reload user data before routing, so the check
					// status is read fresh rather than from the stored copy.
					params.put("serverKey", getServerKey());
					HttpUtil.get("app/getUserDate.json", params,
							new JsonHttpResponseHandler() {
								// 失败
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									CommonUtil.alter("服务器响应异常！");
									progressDialog.hide();
									super.onFailure(statusCode, headers,
											throwable, errorResponse);
								}

								// 成功
								public void onSuccess(int statusCode,
										Header[] headers,
										final JSONObject response) {
									progressDialog.hide();
									try {
										if (statusCode == 200) {
											// This endpoint's success flag is compared with a
											// lowercase "y", unlike the other requests in this
											// class.
											if (response.get("d").equals("y")) {
												// 更新用户信息
												setUser(FormatUtil.toString(response
														.get("data")));
												String usertype = "";
												String ischeck = "";
												try {
													JSONObject user = getUserInfo();
													usertype = FormatUtil
															.toString(user
																	.get("usertype"));
													ischeck = FormatUtil
															.toString(((JSONObject) user
																	.get("company"))
																	.get("ischeck"));
												} catch (JSONException e) {
													e.printStackTrace();
												}

												// Routes by ischeck. "0" opens the personal or
												// company auth form, chosen by usertype, with
												// request code 1. "1" opens AuthComResultActivity,
												// "2" AuthFailActivity for a result, "3" or "5"
												// AuthActivity, and "4" AuthIdResultActivity. For
												// example, usertype "0" with ischeck "0" opens
												// AuthComActivity; unknown values do nothing.
												if ("0".equals(ischeck)) {
													// 用户类型1：个人 0：企业
													if ("1".equals(usertype)) {
														// 个人
														Intent intent = new Intent(
																getApplicationContext(),
																AuthIdActivity.class);
														startActivityForResult(
																intent, 1);
													} else if ("0"
															.equals(usertype)) {
														// 企业
														Intent intent = new Intent(
																getApplicationContext(),
																AuthComActivity.class);
														startActivityForResult(
																intent, 1);
													}
												} else if ("1"
														.equals(ischeck)) {
													Intent intent = new Intent(
															getApplicationContext(),
															AuthComResultActivity.class);
													startActivity(intent);
												} else if ("2"
														.equals(ischeck)) {
													Intent intent = new Intent(
															getApplicationContext(),
															AuthFailActivity.class);
													startActivityForResult(
															intent, 1);
												} else if ("3".equals(ischeck)
														|| "5".equals(ischeck)) {
													Intent intent = new Intent(
															getApplicationContext(),
															AuthActivity.class);
													startActivity(intent);
												} else if ("4".equals(ischeck)) {
													Intent intent = new Intent(
															getApplicationContext(),
															AuthIdResultActivity.class);
													startActivity(intent);
												}
											} else {
												CommonUtil
														.alter(FormatUtil
																.toString(response
																		.get("msg")));
											}
										}
									} catch (JSONException e) {
									}
								}
							});
				}
				// Returning false on ACTION_UP leaves the event to the view; earlier events of the
				// gesture were consumed by the return below.
				return false;
			}
			return true;
		}
	}

	/**
	 * Shows the login dialog. Register opens RegisterActivity, close hides the dialog, and login
	 * validates the fields and then posts the credentials.
	 */
	public void toLogin() {
		if (ld == null) {
			ld = new LoginDialog(context);
			ld.setClicklistener(new LoginDialog.ClickListenerInterface() {

				@Override
				public void doRegister() {
					Intent intent = new Intent(context, RegisterActivity.class);
					startActivity(intent);
				}

				@Override
				public void doLogin() {
					// Blank fields are rejected locally with an alert, and no request is sent.
					if (ld.getUsername().equals("")) {
						CommonUtil.alter("用户名不能为空！！");
					} else if (ld.getPassword().equals("")) {
						CommonUtil.alter("密码不能为空！！");
					} else {
						RequestParams params = new RequestParams();
						params.put("username", ld.getUsername());
						params.put("password", ld.getPassword());
						// The JPush registration ID goes with the login as mobileid, tying this
						// device's push registration to the account.
						params.put("mobileid", JPushInterface
								.getRegistrationID(getApplicationContext()));
						progressDialog.show();
						HttpUtil.post("loginValidateNL.json", params,
								new JsonHttpResponseHandler() {
									// 失败
									public void onFailure(int statusCode,
											Header[] headers,
											Throwable throwable,
											JSONObject errorResponse) {
										CommonUtil.alter("服务器响应异常！");
										progressDialog.hide();
										super.onFailure(statusCode, headers,
												throwable, errorResponse);
									}

									// 成功
									public void onSuccess(int statusCode,
											Header[] headers,
											final JSONObject response) {
										progressDialog.hide();
										if (statusCode == 200) {
											try {
												// On "Y", login state, serverKey and user data are
												// stored and the dialog hides. Otherwise the
												// server's msg is shown and the dialog stays open
												// for another try.
												if (response.get("d").equals(
														"Y")) {
													CommonUtil.alter("登录成功！！！");
													isLogin = true;
													setServerKey(FormatUtil
															.toString(response
																	.get("serverKey")));
													setUser(FormatUtil
															.toString(response
																	.get("data")));
													ld.hide();
												} else {
													CommonUtil
															.alter(FormatUtil
																	.toString(response
																			.get("msg")));
												}
											} catch (JSONException e) {
											}
										}
										// The parent handler is called for every reply, including
										// non-200 ones.
										super.onSuccess(statusCode, headers,
												response);
									}
								});
					}
				}

				@Override
				public void doclose() {
					ld.hide();
				}
			});
		}
		ld.show();
	}

	/**
	 * Fetches the sign-in state and count, refreshes serverKey, computes yhq and replaces the
	 * ll_menu3 click listener. For example, signCount 12 gives yhq 30. isQd 1 makes the click open
	 * the coupon dialog; any other value makes it send a sign-in request.
	 */
	protected void isQd() {
		RequestParams params = new RequestParams();
		params.add("serverKey", serverKey);
		HttpUtil.get("isSign.json", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200) {
					try {
						// getString throws if a field is missing. That skips the rest of the
						// block, so yhq and the ll_menu3 listener keep their earlier values.
						setServerKey(response.getString("serverKey"));
						int isQd = FormatUtil
								.toInt(response.getString("isQd"));
						signCount = FormatUtil.toInt(response
								.getString("signCount"));
						if (signCount >= 15) {
							yhq = 60;
						} else if (signCount >= 10) {
							yhq = 30;
						} else if (signCount >= 5) {
							yhq = 10;
						} else {
							yhq = 0;
						}
						// The listener is replaced on every call, so the most recent reply decides
						// what the next click does.
						if (isQd == 1) {
							ll_menu3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogYhq();
								}
							});
						} else {
							ll_menu3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									toQd();
								}
							});
						}
					} catch (JSONException e) {
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * 优惠券
	 */
	private void dialogYhq() {
		// Built only when the cache is empty, at 320 by 358 dp, using the yhq and signCount values
		// current at that moment.
		if (dialogyhq == null) {
			dialogyhq = new Dialog(context, R.style.MyDialogStyle);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(320), DensityUtil.dip2px(358));
			View contentView1 = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.dialog_yhq, null);
			dialogyhq.setContentView(contentView1, lp);

			TextView tv_yhqtitle = (TextView) contentView1
					.findViewById(R.id.tv_yhqtitle);
			Button btn_yhqduih = (Button) contentView1
					.findViewById(R.id.btn_yhqduih);
			Button btn_yhqzz = (Button) contentView1
					.findViewById(R.id.btn_yhqzz);
			// With a tier reached, the exchange button closes this dialog and opens the
			// confirmation. With yhq 0 it only shows an alert and leaves the dialog open; the
			// other button just dismisses in both cases.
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
		}
		dialogyhq.show();
	}

	/**
	 * 兑换提示
	 */
	private void dhts() {
		// A new confirmation dialog each time, not cached. Confirming calls dh; tapping outside
		// cancels without a request.
		final Dialog dialogyTs = new Dialog(context, R.style.MyDialogStyle);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(320), DensityUtil.dip2px(275));
		View contentView1 = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_ts,
				null);
		dialogyTs.setContentView(contentView1, lp);

		Button btn_enter = (Button) contentView1
				.findViewById(R.id.btn_enter);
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
	 * 兑换
	 */
	private void dh() {
		// Requests a coupon worth yhq. For example, with signCount 10, themoney is "30".
		RequestParams params = new RequestParams();
		params.add("serverKey", serverKey);
		params.add("themoney", FormatUtil.toString(yhq));
		HttpUtil.get("CouponExchange.json", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						CommonUtil.alter("服务器响应异常！");
						progressDialog.hide();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						progressDialog.hide();
						if (statusCode == 200) {
							try {
								// The key is stored before the success flag is checked, so a
								// refused exchange still refreshes it.
								setServerKey(response.getString("serverKey"));
								if (response.get("d").equals("Y")) {
									final Dialog dialogyTs1 = new Dialog(
											context, R.style.MyDialogStyle);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											DensityUtil.dip2px(320),
											DensityUtil.dip2px(275));
									View contentView1 = LayoutInflater.from(
											getBaseContext()).inflate(
											R.layout.dialog_ts1, null);
									TextView tv_yhqtitle = (TextView) contentView1
											.findViewById(R.id.tv_yhqtitle);
									tv_yhqtitle.setText("恭喜您获得" + yhq
											+ "元抵用券一张！");
									dialogyTs1.setContentView(contentView1, lp);
									dialogyTs1
											.setCanceledOnTouchOutside(true);
									dialogyTs1.show();

									// Drops the cached coupon dialog and re-queries the sign-in
									// state, so the next ll_menu3 click rebuilds the dialog from
									// the new count.
									dialogyhq = null;
									isQd();
								} else {
									CommonUtil.alter(FormatUtil
											.toString(response.get("msg")));
								}
							} catch (JSONException e) {
							}
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/**
	 * 签到
	 */
	private void toQd() {
		// Sends the sign-in request. On success the server's msg field carries the new count,
		// which sets yhq and opens a freshly built coupon dialog.
		RequestParams params = new RequestParams();
		params.add("serverKey", serverKey);

		HttpUtil.get("doSignCust.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200) {
					try {
						setServerKey(response.getString("serverKey"));
						if (response.get("d").equals("Y")) {
							// isQd replies asynchronously. It later replaces ll_menu3's listener
							// and may overwrite signCount and yhq with the values from its own
							// reply.
							isQd();
							signCount = FormatUtil
									.toInt(response.get("msg"));
							// Reset first because the tier chain below has no final else. For
							// example, msg "3" leaves yhq at 0, while "5" gives 10.
							yhq = 0;
							if (signCount >= 15) {
								yhq = 60;
							} else if (signCount >= 10) {
								yhq = 30;
							} else if (signCount >= 5) {
								yhq = 10;
							}
							dialogyhq = null;
							dialogYhq();
						} else {
							CommonUtil
									.alter(FormatUtil.toString(response
											.get("msg")));
						}
					} catch (JSONException e) {
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismisses any cached dialog still showing so its window does not outlive the activity
		// being destroyed.
		if (dialogyqm != null) {
			dialogyqm.dismiss();
		}
		if (dialogqd != null) {
			dialogqd.dismiss();
		}
		if (dialogyhq != null) {
			dialogyhq.dismiss();
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The auth screens opened with request code 1 report back here; the result is only passed
		// to the parent.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
