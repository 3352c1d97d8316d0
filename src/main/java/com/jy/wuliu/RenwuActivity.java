/*
 * Shows the user's logistics orders in a list split into six status tabs, each with a count badge,
 * and lets the user confirm receipt or go to a rating screen. onCreate reads the starting tab from
 * the intent and fires six count requests, one per badge. It wires the tab touch handlers and then
 * loads page 1 of the chosen tab. getDate and getCountData turn a tab number 1–6 into the same
 * query filters, and getDate fills the shared dateMaps list that RenwuSimpleAdapter reads by
 * position. Pull-to-refresh, load-more, receipt confirmation and a return from the rating screen
 * all reload through getDate, using the shared start page and falgtap tab fields.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jy.wuliu.common.BaseConst;
import com.jy.wuliu.common.MySharePreferences;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.DateStyle;
import com.jy.wuliu.util.DateUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.jy.wuliu.view.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单跟踪
 */
@ContentView(R.layout.activity_renwu)
public class RenwuActivity extends UcenterActivity implements XListView.IXListViewListener {
	/**
	 * Adapter over dateMaps; getDate calls notifyDataSetChanged on it after each successful page.
	 */
	private SimpleAdapter sap;
	/**
	 * 1-based page number sent as "page". Tab switches, refreshes and receipt confirmations reset
	 * it to 1, and load-more increments it; getCountData also sends its current value.
	 */
	private int start = 1;
	/**
	 * One map per order row, keyed by the names getDate writes. getView reads this list directly
	 * by position rather than through the adapter's own data reference.
	 */
	public List<Map<String, Object>> dateMaps = new ArrayList<Map<String, Object>>();
	/**
	 * Created at the end of onCreate on the main thread, so the delayed refresh and load-more
	 * runnables run on the UI thread.
	 */
	private Handler mHandler;
	/**
	 * Selected tab, used both to highlight an icon and to pick the query filters in getDate.
	 */
	private int falgtap = 1;// 1：全部 2：待安排车 3：待提货 4：在途中 5：已送达 6：已完成
	@ViewInject(R.id.rl1)
	private RelativeLayout rl1;
	@ViewInject(R.id.rl2)
	private RelativeLayout rl2;
	@ViewInject(R.id.rl3)
	private RelativeLayout rl3;
	@ViewInject(R.id.rl4)
	private RelativeLayout rl4;
	@ViewInject(R.id.rl5)
	private RelativeLayout rl5;
	@ViewInject(R.id.rl6)
	private RelativeLayout rl6;
	@ViewInject(R.id.btn1)
	private Button btn1;
	@ViewInject(R.id.btn2)
	private Button btn2;
	@ViewInject(R.id.btn3)
	private Button btn3;
	@ViewInject(R.id.btn4)
	private Button btn4;
	@ViewInject(R.id.btn5)
	private Button btn5;
	@ViewInject(R.id.btn6)
	private Button btn6;
	@ViewInject(R.id.iv1)
	private ImageView iv1;
	@ViewInject(R.id.iv2)
	private ImageView iv2;
	@ViewInject(R.id.iv3)
	private ImageView iv3;
	@ViewInject(R.id.iv4)
	private ImageView iv4;
	@ViewInject(R.id.iv5)
	private ImageView iv5;
	@ViewInject(R.id.iv6)
	private ImageView iv6;
	/**
	 * Empty-list hint; getDate shows it only when page 1 comes back with no rows.
	 */
	private TextView listtv;
	private String TAG = "RenwuActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields; the rl, btn and iv views are null until this runs, so it
		// must come before parentControl and getDate.
		x.view().inject(this);
		tv_title.setText("订单跟踪");
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Defaults to tab 1 when the intent carries no "flag" extra; any exception is swallowed
		// and the field keeps its initial value 1.
		try {
			falgtap = getIntent().getIntExtra("flag", 1);
		} catch (Exception e) {
		}
		// Six independent asynchronous requests, one per badge. They may finish in any order, but
		// each response updates only the button matching its own tab number.
		this.getCountData(1);
		this.getCountData(2);
		this.getCountData(3);
		this.getCountData(4);
		this.getCountData(5);
		this.getCountData(6);
		parentControl();
		listtv = (TextView) findViewById(R.id.listtv);
		listViewAll = (XListView) findViewById(R.id.xListView);
		// SimpleAdapter itself binds only "trueFee" to R.id.trueFee; every other field of a row is
		// set by hand in RenwuSimpleAdapter.getView.
		sap = new RenwuSimpleAdapter(this, dateMaps, R.layout.renwu_listview, new String[] { "trueFee" }, new int[] { R.id.trueFee });
		listViewAll.setAdapter(sap);
		listViewAll.setXListViewListener(this);
		// Initial load shows the progress dialog and replaces the list, because both flags are
		// true.
		getDate(true, true, falgtap);
		mHandler = new Handler();

	}

	// 获取显示的数据
	@SuppressLint("NewApi")
	private void getDate(boolean isShow, final boolean flag, int i) {
		// Highlights the selected tab: gone() first resets all six icons to their plain drawables,
		// then the matching icon gets its "s" variant. A value outside 1–6 leaves every icon
		// unselected.
		switch (i) {
		case 1:
			this.gone();
			iv1.setBackground(CommonUtil.getDrawable(R.drawable.newmenu1s));
			break;
		case 2:
			this.gone();
			iv2.setBackground(CommonUtil.getDrawable(R.drawable.newmenu2s));
			break;
		case 3:
			this.gone();
			iv3.setBackground(CommonUtil.getDrawable(R.drawable.newmenu3s));
			break;
		case 4:
			this.gone();
			iv4.setBackground(CommonUtil.getDrawable(R.drawable.newmenu4s));
			break;
		case 5:
			this.gone();
			iv5.setBackground(CommonUtil.getDrawable(R.drawable.newmenu5s));
			break;
		case 6:
			this.gone();
			iv6.setBackground(CommonUtil.getDrawable(R.drawable.newmenu6s));
			break;
		default:
			break;
		}
		// Hides the hint and disables pull-load before each request. Only a full page in the
		// response turns load-more back on.
		listtv.setVisibility(View.GONE);
		listViewAll.setPullLoadEnable(false);
		// isShow is false for refresh and load-more, since the list shows its own indicator then.
		if (isShow) {
			progressDialog.show();
		}
		try {
			RequestParams params = new RequestParams();
			params.put("page", this.start);
			params.put("serverKey", this.serverKey);
			// Maps the tab to server filters. Tab 1 sends sc=0 alone; tabs 2–6 send sc=1 and
			// status=3 plus a statusconfirm/statustrack pair. For example, tab 4 sends
			// statusconfirm=1 and statustrack=1, the same pair getView labels as in transit.
			switch (i) {
			case 1:
				params.put("sc", 0);
				break;
			case 2:
				params.put("sc", 1);
				params.put("status", 3);
				params.put("statustrack", 0);
				params.put("statusconfirm", 0);
				break;
			case 3:
				params.put("sc", 1);
				params.put("status", 3);
				params.put("statustrack", 0);
				params.put("statusconfirm", 1);
				break;
			case 4:
				params.put("sc", 1);
				params.put("status", 3);
				params.put("statustrack", 1);
				params.put("statusconfirm", 1);
				break;
			case 5:
				params.put("sc", 1);
				params.put("status", 3);
				params.put("statustrack", 2);
				params.put("statusconfirm", 1);
				break;
			case 6:
				params.put("sc", 1);
				params.put("status", 3);
				params.put("statustrack", 3);
				params.put("statusconfirm", 1);
				break;
			}
			// Asynchronous call; the handlers below run later, so code after getDate cannot rely
			// on the new data being present.
			HttpUtil.get("selLogisticquote.json", params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					CommonUtil.alter("服务器响应异常！");
					if (isShow) {
						progressDialog.hide();
					}
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (isShow) {
						progressDialog.hide();
					}
					// Any other status code leaves dateMaps untouched and only dismisses the
					// dialog.
					if (statusCode == 200) {
						// flag true replaces the list (page 1); false appends the new page after
						// the rows already shown.
						if (flag) {
							dateMaps.clear();
						}
						try {
							// When "d" is not "Y" no rows are added and the adapter is not
							// notified.
							if (response.get("d").equals("Y")) {
								JSONArray dataList = response.getJSONArray("data");
								// Only an empty first page shows the hint. A page exactly
								// BaseConst.logisticquoteSize long enables load-more, while a
								// shorter page is treated as the last, so pull-load stays
								// disabled.
								if (dataList.length() == 0 && start == 1) {
									listtv.setVisibility(View.VISIBLE);
								} else if (dataList.length() == BaseConst.logisticquoteSize) {
									listViewAll.setPullLoadEnable(true);
								}
								for (int i = 0; i < dataList.length(); i++) {
									Map<String, Object> dateMap = new HashMap<String, Object>();
									dateMap.put("origin", dataList.getJSONObject(i).get("origin"));
									dateMap.put("destination", dataList.getJSONObject(i).get("destination"));
									dateMap.put("crtcomp", dataList.getJSONObject(i).get("crtcomp"));
									dateMap.put("goods", dataList.getJSONObject(i).get("goods"));// 货物名称
									dateMap.put("quantity", dataList.getJSONObject(i).get("quantity"));// 数量
									dateMap.put("unit", dataList.getJSONObject(i).get("unit"));// 货物单位
									dateMap.put("isTimeOut", dataList.getJSONObject(i).get("isTimeOut"));// 是否过期
									dateMap.put("id", dataList.getJSONObject(i).get("id"));// 报价单id
									dateMap.put("status", dataList.getJSONObject(i).get("status"));// 状态
									dateMap.put("statusconfirm", dataList.getJSONObject(i).get("statusconfirm"));// 确认状态
									dateMap.put("statustrack", dataList.getJSONObject(i).get("statustrack"));// 跟踪状态
									dateMap.put("onplaces", dataList.getJSONObject(i).get("onplaces"));// 装货地
									dateMap.put("downplaces", dataList.getJSONObject(i).get("downplaces"));// 卸货地
									// Display price built from unitcustFee and unit; for example,
									// 120 and "吨" give "120元/吨". A missing field makes get throw
									// JSONException, which stops the loop at that row.
									dateMap.put("trueFee", dataList.getJSONObject(i).get("unitcustFee") + "元/" + dataList.getJSONObject(i).get("unit"));// 价格
									dateMap.put("goodsdatestr", dataList.getJSONObject(i).get("goodsdatestr"));// 期望提货时间
									dateMap.put("drivers", dataList.getJSONObject(i).get("drivers"));// 司机
									dateMap.put("downplaces", dataList.getJSONObject(i).get("downplaces"));
									dateMap.put("onplaces", dataList.getJSONObject(i).get("onplaces"));
									// Converted to a String so getView can test it against "" and
									// build the tel: URI.
									dateMap.put("hotline", FormatUtil.toString(dataList.getJSONObject(i).get("hotline")));// 客服电话
									dateMap.put("isTimeOut", dataList.getJSONObject(i).get("isTimeOut"));// 是否过期
									dateMap.put("logisticno", dataList.getJSONObject(i).get("logisticno"));// 流水号
									// The server's "iscomment" is stored under "isComment", the
									// key getView reads.
									dateMap.put("isComment", dataList.getJSONObject(i).get("iscomment"));// 是否已评价
									dateMaps.add(dateMap);
								}
								sap.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		} catch (Exception e) {
			if (isShow) {
				progressDialog.hide();
			}
			CommonUtil.alter(e.getMessage());
		}
	}

	/**
	 * Ends both list indicators and stamps the refresh time in YYYY_MM_DD_HH_MM_SS style.
	 */
	private void onLoad() {
		listViewAll.stopRefresh();
		listViewAll.stopLoadMore();
		listViewAll.setRefreshTime(DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
	}

	@Override
	public void onRefresh() {
		// After a 2000 ms delay, goes back to page 1 and replaces the list for the current tab.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				start = 1;
				getDate(false, true, falgtap);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Moves to the next page and appends; for example, after page 1 the request asks
				// for page 2.
				start++;
				getDate(false, false, falgtap);
				onLoad();
			}
		}, 2000);
	}

	@SuppressLint("NewApi")
	private void gone() {
		iv1.setBackground(CommonUtil.getDrawable(R.drawable.newmenu1));
		iv2.setBackground(CommonUtil.getDrawable(R.drawable.newmenu2));
		iv3.setBackground(CommonUtil.getDrawable(R.drawable.newmenu3));
		iv4.setBackground(CommonUtil.getDrawable(R.drawable.newmenu4));
		iv5.setBackground(CommonUtil.getDrawable(R.drawable.newmenu5));
		iv6.setBackground(CommonUtil.getDrawable(R.drawable.newmenu6));
	}

	/**
	 * 查询按钮点击
	 */
	private void parentControl() {
		// Each tag equals the tab number that LinearBtnTouch reads back through FormatUtil.toInt.
		rl1.setTag(1);
		rl2.setTag(2);
		rl3.setTag(3);
		rl4.setTag(4);
		rl5.setTag(5);
		rl6.setTag(6);
		rl1.setOnTouchListener(new LinearBtnTouch());
		rl2.setOnTouchListener(new LinearBtnTouch());
		rl3.setOnTouchListener(new LinearBtnTouch());
		rl4.setOnTouchListener(new LinearBtnTouch());
		rl5.setOnTouchListener(new LinearBtnTouch());
		rl6.setOnTouchListener(new LinearBtnTouch());
	}

	/**
	 * Shared touch handler for the six tab layouts. It switches tab on the down event and reloads
	 * page 1 with the progress dialog, replacing the list.
	 */
	class LinearBtnTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int i = FormatUtil.toInt(v.getTag());
				falgtap = i;
				start = 1;
				getDate(true, true, falgtap);
				return false;
			}
			// Every event other than ACTION_DOWN is reported as handled, so only the down event
			// triggers a load.
			return true;
		}
	}

	/**
	 * Sends the new statustrack for one order. getView calls it with "3" when receipt is
	 * confirmed.
	 */
	private void sendDate1(String id, String statustrack, final int p) {
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("statustrack", statustrack);
		params.put("serverKey", serverKey);
		HttpUtil.get("upStatusLogisticQuote.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200) {
					try {
						// The returned serverKey is stored before "d" is checked, so it is saved
						// whether or not the update succeeded. A response without it throws, and
						// the catch below shows the message.
						MySharePreferences mspf = new MySharePreferences();
						mspf.putString("serverKey", response.getString("serverKey"));
						mspf.commit();
						if (response.getString("d").equals("Y")) {
							// A confirmed order moves from tab 5 to tab 6, so the list switches to
							// tab 6 and both of those badges are refreshed.
							falgtap = 6;
							start = 1;
							getDate(true, true, falgtap);
							getCountData(5);
							getCountData(6);
							CommonUtil.alter("操作成功！");
						} else {
							CommonUtil.alter(response.getString("msg"));
						}
					} catch (Exception e) {
						CommonUtil.alter(e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * Binds each order row by hand: addresses, driver, a status label, and the confirm-receipt or
	 * rating button that matches the order's state.
	 */
	public class RenwuSimpleAdapter extends SimpleAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mdata;

		public RenwuSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				// Rows are recycled, so every section whose visibility depends on the data is
				// reset to GONE further down before being shown again.
				if (null == convertView) {
					convertView = mInflater.inflate(R.layout.renwu_listview, null);
				}
				// 客服电话
				ImageButton kfbtn = (ImageButton) convertView.findViewById(R.id.kftel);
				// A missing "hotline" key throws NullPointerException here, and the catch at the
				// end of getView turns it into an alert.
				if (dateMaps.get(position).get("hotline").toString().equals("")) {
					kfbtn.setVisibility(View.GONE);
				} else {
					kfbtn.setVisibility(View.VISIBLE);
					kfbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_CALL places the call directly, which Android allows only with
							// the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dateMaps.get(position).get("hotline").toString()));
							startActivity(intent);
						}
					});
				}
				
				LinearLayout ll_cl = (LinearLayout) convertView.findViewById(R.id.ll_cl);
				RelativeLayout rl_qrsh = (RelativeLayout) convertView.findViewById(R.id.rl_qrsh);
				rl_qrsh.setVisibility(View.GONE);
				ll_cl.setVisibility(View.GONE);
				RelativeLayout rl_pj = (RelativeLayout) convertView.findViewById(R.id.rl_pj);
				rl_pj.setVisibility(View.GONE);
				TextView orderType = (TextView) convertView.findViewById(R.id.orderType);
				TextView tv_goodsdatestr = (TextView) convertView.findViewById(R.id.tv_goodsdatestr);
				TextView tv_destination = (TextView) convertView.findViewById(R.id.tv_destination);
				TextView tv_downaddress = (TextView) convertView.findViewById(R.id.tv_downaddress);
				TextView tv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
				TextView tv_onaddress = (TextView) convertView.findViewById(R.id.tv_onaddress);
				TextView tv_goods = (TextView) convertView.findViewById(R.id.tv_goods);
				TextView tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
				TextView tv_trueFee = (TextView) convertView.findViewById(R.id.tv_trueFee);

				TextView busno = (TextView) convertView.findViewById(R.id.busno);
				TextView realname = (TextView) convertView.findViewById(R.id.realname);
				TextView mobile = (TextView) convertView.findViewById(R.id.mobile);
				Button qdbtn = (Button) convertView.findViewById(R.id.qdbtn);
				Button pjbtn = (Button) convertView.findViewById(R.id.pjbtn);
				// statusconfirm, statustrack and status drive the label choice below.
				int statusconfirm = FormatUtil.toInt(dateMaps.get(position).get("statusconfirm"));
				int statustrack = FormatUtil.toInt(dateMaps.get(position).get("statustrack"));
				int status = FormatUtil.toInt(dateMaps.get(position).get("status"));
				final String id = FormatUtil.toString(dateMaps.get(position).get("id"));// 报价单ID
				// These casts assume the server sent arrays; anything else throws
				// ClassCastException, which the outer catch handles.
				JSONArray downplaces = (JSONArray) dateMaps.get(position).get("downplaces");
				JSONArray onplaces = (JSONArray) dateMaps.get(position).get("onplaces");
				JSONArray driversin = (JSONArray) dateMaps.get(position).get("drivers");
				final String isTimeOut = dateMaps.get(position).get("isTimeOut").toString();
				final String isComment= dateMaps.get(position).get("isComment").toString();

				// The tv_goodsdatestr view shows the order's logisticno, not goodsdatestr.
				tv_goodsdatestr.setText(FormatUtil.toString(dateMaps.get(position).get("logisticno")));
				tv_goods.setText(FormatUtil.toString(dateMaps.get(position).get("goods")));
				tv_quantity.setText(FormatUtil.toString(dateMaps.get(position).get("quantity")) + FormatUtil.toString(dateMaps.get(position).get("unit")));
				tv_trueFee.setText(FormatUtil.toString(dateMaps.get(position).get("trueFee")));
				// Only the first unloading place and the first loading place are shown.
				if (downplaces.length() > 0) {
					JSONObject tem = (JSONObject) downplaces.get(0);
					tv_destination.setText(tem.getString("place"));
					tv_downaddress.setText(tem.getString("addr"));
				}
				if (onplaces.length() > 0) {
					JSONObject tem = (JSONObject) onplaces.get(0);
					tv_origin.setText(tem.getString("place"));
					tv_onaddress.setText(tem.getString("addr"));
				}
				// The driver section appears only when at least one driver is listed, and shows
				// the first one.
				if (driversin.length() > 0) {
					JSONObject tem = (JSONObject) driversin.get(0);
					busno.setText(tem.getString("busno"));
					realname.setText(tem.getString("contact"));
					mobile.setText(tem.getString("phone"));
					ll_cl.setVisibility(View.VISIBLE);
				}

				RelativeLayout gotoDtl = (RelativeLayout) convertView.findViewById(R.id.gotoDtl);
				// Opens the detail screen for this order id on finger-up.
				gotoDtl.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Intent i = new Intent(getApplicationContext(), LogisticQutoeDtlActivity.class);
							i.putExtra("id", id);
							startActivity(i);
							return false;
						}
						return true;
					}
				});

				// Orders with status 2 or less read as expired when isTimeOut is "1" and in
				// progress otherwise. Higher statuses are labelled by the
				// statusconfirm/statustrack pair that matches the tab filters 2–6; for example, 1
				// and 2 mean delivered and show the confirm-receipt button. Any other pair gets
				// the completed label with no button.
				if (status <= 2) {
					if (isTimeOut.equals("1")) {
						orderType.setText("已过期");
					} else {
						orderType.setText("受理中");
					}
				} else {

					if (statusconfirm == 0 && statustrack == 0) {
						orderType.setText("待安排车");
					} else if (statusconfirm == 1 && statustrack == 0) {
						orderType.setText("待提货");
					} else if (statusconfirm == 1 && statustrack == 1) {
						orderType.setText("在途中");
					} else if (statusconfirm == 1 && statustrack == 2) {
						orderType.setText("已送达");
						rl_qrsh.setVisibility(View.VISIBLE);
						qdbtn.setText("确认收货");
						qdbtn.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
									AlertDialog ad = new AlertDialog.Builder(RenwuActivity.this).setTitle("是否确认收货？")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													// Confirming sets statustrack to "3", the pair that
													// tab 6 filters for.
													sendDate1(id, "3", position);
												}
											}).setNegativeButton("取消", null).create();
									ad.show();
									return false;
								}
								return true;
							}
						});
					} else if (statusconfirm == 1 && statustrack == 3) {
						orderType.setText("已完成");
						rl_pj.setVisibility(View.VISIBLE);
						// Falls back to an empty JSONObject when no driver is listed, so the
						// "drivers" extra becomes "{}".
						JSONObject driverInfo;
						if (driversin.length() > 0) {
							 driverInfo = (JSONObject) driversin.get(0);
						}else {
							 driverInfo =new JSONObject();
						}
							
						if (isComment.equals("1")) {
							pjbtn.setText("已评价");
						}else {
							pjbtn.setText("评价");
						}
						pjbtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent;
								// "0" opens the rating form; any other value, including "1", opens
								// the result screen.
								if (isComment.equals("0")) {
									intent = new Intent(getApplicationContext(),CommentActivity.class);
								}else {
									intent = new Intent(getApplicationContext(),CommentResultActivity.class);
								}
								
								intent.putExtra("drivers", driverInfo.toString());
								intent.putExtra("logisticquoteId", id);
								intent.putExtra("isComment", isComment);
								// Request code 2 is matched in onActivityResult.
								startActivityForResult(intent, 2);
							}
						});
					} else {
						orderType.setText("已完成");
					}
				}
			} catch (Exception e) {
				CommonUtil.alter(e.getMessage());
			}
			// With convertView non-null, SimpleAdapter reuses it and binds only "trueFee" to
			// R.id.trueFee, so the manual bindings above stay in place.
			return super.getView(position, convertView, parent);
		}
	}

	/**
	 * Fetches the order count for one tab and updates only that tab's badge button, using the same
	 * filters as getDate.
	 */
	private void getCountData(final int i) {
		try {
			RequestParams params = new RequestParams();
			params.put("page", this.start);
			params.put("serverKey", this.serverKey);
			switch (i) {
			case 1:
				params.put("sc", 0);
				break;
			case 2:
				params.put("sc", 1);
				params.put("status", 3);
				params.put("statustrack", 0);
				params.put("statusconfirm", 0);
				break;
			case 3:
				params.put("sc", 1);
				params.put("status", 3);
				params.put("statustrack", 0);
				params.put("statusconfirm", 1);
				break;
			case 4:
				params.put("sc", 1);
				params.put("status", 3);
				params.put("statustrack", 1);
				params.put("statusconfirm", 1);
				break;
			case 5:
				params.put("sc", 1);
				params.put("status", 3);
				params.put("statustrack", 2);
				params.put("statusconfirm", 1);
				break;
			case 6:
				params.put("sc", 1);
				params.put("status", 3);
				params.put("statustrack", 3);
				params.put("statusconfirm", 1);
				break;

			}
			// Asynchronous count request; its handlers run later on the response.
			HttpUtil.get("getLogisticquoteCount.htm", params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					CommonUtil.alter("服务器响应异常！");
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						if (statusCode == 200) {
							if (response.get("d").equals("Y")) {
								// A badge is visible only when its count is above zero; "0" hides
								// the button, while "3" shows it with the text "3".
								int count = FormatUtil.toInt(response.getString("data"));
								switch (i) {
								case 1:
									btn1.setText(count + "");
									if (count > 0) {
										btn1.setVisibility(View.VISIBLE);
									} else {
										btn1.setVisibility(View.GONE);
									}
									break;
								case 2:
									btn2.setText(count + "");
									if (count > 0) {
										btn2.setVisibility(View.VISIBLE);
									} else {
										btn2.setVisibility(View.GONE);
									}
									break;
								case 3:
									btn3.setText(count + "");
									if (count > 0) {
										btn3.setVisibility(View.VISIBLE);
									} else {
										btn3.setVisibility(View.GONE);
									}
									break;
								case 4:
									btn4.setText(count + "");
									if (count > 0) {
										btn4.setVisibility(View.VISIBLE);
									} else {
										btn4.setVisibility(View.GONE);
									}
									break;
								case 5:
									btn5.setText(count + "");
									if (count > 0) {
										btn5.setVisibility(View.VISIBLE);
									} else {
										btn5.setVisibility(View.GONE);
									}
									break;
								case 6:
									btn6.setText(count + "");
									if (count > 0) {
										btn6.setVisibility(View.VISIBLE);
									} else {
										btn6.setVisibility(View.GONE);
									}
									break;
								}
							}
						}
					} catch (JSONException e) {
						CommonUtil.alter(e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		} catch (Exception e) {
			CommonUtil.alter(e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == 4) {
				start = 1;
				getDate(false, true, falgtap);
				onLoad();
			}
			break;
		}
	}
}
