/*
 * Lists logistic lines between the origin and destination passed in the intent, with
 * pull-to-refresh and page loading through XListView. getDate sends origin, destination and the
 * page counter start, and on a "d" = "y" reply adds one map per line to dateMaps.
 * LogisticLineSimpleAdapter draws rows from that shared list. onRefresh resets start to 1 and
 * replaces the list, while onLoadMore increments start and appends to it. The call button dials
 * the hotline, and the next button checks the loading and unloading points in BaseConst before
 * opening IndexActivity.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jy.wuliu.common.BaseConst;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.DateStyle;
import com.jy.wuliu.util.DateUtil;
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

@ContentView(R.layout.activity_logisticline)
public class LogisticLineActivity extends BaseActivity implements XListView.IXListViewListener{

	/** 上部导航条2个控件 */
	private TextView tv_title;
	/**
	 * These two header views are looked up by hand in onCreate rather than injected like the
	 * fields below.
	 */
	private ImageView iv_left;
	
	@ViewInject(R.id.xListView)	// 全部buddle List展示
	private XListView listViewAll;
	@ViewInject(R.id.tv_ll_nodata)
	private TextView tv_ll_nodata;
	@ViewInject(R.id.tv_ll_tip)
	private TextView tv_ll_tip;
	@ViewInject(R.id.bt_callcar)
	private Button bt_callcar;
	@ViewInject(R.id.bt_next)
	private Button bt_next;
	
	/** listView分页处理用变量 */
	private int start = 1;
	/** ListView数据model用 */
	public List<Map<String, Object>> dateMaps = new ArrayList<Map<String, Object>>();
	/** 数据适配器 */
	@SuppressWarnings("deprecation")
	private SimpleAdapter sap;
	/** 延时刷新用Handler */
	private Handler mHandler;
	/**
	 * Never reassigned here, so every getDate call passes 1 as the third argument.
	 */
	private int falgtap = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		
		tv_title.setText("查询结果");
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogisticLineActivity.this.finish();
			}
		});
		
		//listView 数据适配处理
		listViewAll.setPullLoadEnable(true);
		listViewAll.setPullRefreshEnable(true);
		// The adapter holds the same dateMaps list that getDate fills, so clearing or adding rows
		// and then calling notifyDataSetChanged updates the list. Each key in the String array
		// maps to the view id at the same index.
		sap = new LogisticLineSimpleAdapter(	this, dateMaps,	R.layout.logisticline_listview,
										new String[] { "origin", "destination", "goods", "fee", "unit" },
										new int[] { R.id.tv_ll_origin, R.id.tv_ll_destination, R.id.tv_ll_goods, R.id.tv_ll_fee, R.id.tv_ll_unit });
		listViewAll.setAdapter(sap);
		listViewAll.setXListViewListener(this);
		// The first load shows the progress dialog and clears the list, with start still at its
		// initial value of 1.
		getDate(true,true, falgtap);
		mHandler = new Handler();
		//按钮事件监听
		bt_callcar.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				LogisticLineActivity.this.progressDialog.dismiss();
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,  Uri.parse("tel:"+CommonUtil.getStrings(R.string.kefuTel)));  
				startActivity(intent);
			}
		});
		bt_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The unloading point is checked before the loading point, so when both are
				// missing only the unloading prompt shows.
				if (!BaseConst.isXdOk()) {
					CommonUtil.alter("请先选择卸点");
				} else if (!BaseConst.isZdOk()) {
					CommonUtil.alter("请先选择装点");
				} else {
					// Clears the stored contact names and phones for both points before going to
					// IndexActivity; finish then removes this screen from the back stack.
					BaseConst.BD_oncontact = "";
					BaseConst.BD_onphone = "";
					BaseConst.BDX_downcontact = "";
					BaseConst.BDX_downphone = "";
					Intent intent = new Intent(getBaseContext(), IndexActivity.class);
					startActivity(intent);
					LogisticLineActivity.this.finish();
				}
			}
		});
	}
	
	/**
	 * 获取物流线路列表
	 * @param isShow		页面进度符control。非单纯刷新为true
	 * @param flag			页面刷新control，true刷新，false分页
	 * @param i				未使用
	 */
	private void getDate(final boolean isShow, final boolean flag,final int i) {
		// isShow is true only for the first load; refresh and load-more pass false and rely on the
		// list's own indicators.
		if(isShow){
			progressDialog.show();
		}

		try {
			RequestParams params=new RequestParams();
			params.put("origin", getIntent().getStringExtra("origin"));
			params.put("destination", getIntent().getStringExtra("destination"));
    		// start is the 1-based page number, kept in step by onRefresh and onLoadMore.
    		params.put("currentPage", start);
			HttpUtil.get("/app/getLogisticLineListNL.json",params,new JsonHttpResponseHandler() {
			
				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
					CommonUtil.alter("服务器响应异常！");
					if(isShow){
						progressDialog.hide();
					}
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Routes a plain-text failure to the JSON overload with a null body, so both
					// kinds of failure show the same alert and hide the dialog.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					if(isShow){
						progressDialog.hide();
					}
					if (statusCode == 200) {
						// A refresh clears the old rows before adding new ones; a page load keeps
						// them and appends.
						if (flag) {
							dateMaps.clear();
						}
						try {
							// Only a "d" value of "y" is parsed; any other value leaves the list
							// as it is, which after a refresh means empty.
							if(response.get("d").equals("y")){
								JSONArray dataList = response.getJSONArray("data");
								//分页大小
								int pageSize = response.getInt("pageSize");
								// An empty first page shows the no-data text, hides the tip and
								// turns off pull-to-refresh.
								if(dataList.length()==0 && start == 1){
									tv_ll_nodata.setVisibility(View.VISIBLE);
									tv_ll_tip.setVisibility(View.GONE);
									listViewAll.setPullRefreshEnable(false);
								}
								//翻页控制
								if (dataList.length() < pageSize) {
									// A page shorter than pageSize is treated as the last one.
									// With pageSize 10, a page of 7 turns load-more off, while a
									// full page of 10 leaves it on even if nothing follows.
									LogisticLineActivity.this.listViewAll.setPullLoadEnable(false);
								} else {
									LogisticLineActivity.this.listViewAll.setPullLoadEnable(true);
								}
								// Each row copies five fields. A missing key throws JSONException,
								// which skips the remaining rows but keeps those already added.
								for (int i = 0; i< dataList.length(); i++) {
									Map<String, Object> dateMap = new HashMap<String, Object>();
									dateMap.put("origin", dataList.getJSONObject(i).get("origin"));
									dateMap.put("destination", dataList.getJSONObject(i).get("destination"));
									dateMap.put("goods", dataList.getJSONObject(i).get("goods"));
									dateMap.put("fee", dataList.getJSONObject(i).get("fee"));
									dateMap.put("unit", dataList.getJSONObject(i).get("unit"));
									dateMaps.add(dateMap);
								}
							}
						} catch (JSONException e) {
							CommonUtil.alter(e.getMessage());
							e.printStackTrace();
						}
						// Runs even after a parse error so the list shows whatever rows were
						// added.
						sap.notifyDataSetChanged();
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		} catch (Exception e) {
			// Catches errors raised while building or sending the request, which otherwise would
			// leave the dialog open.
			if(isShow){
				progressDialog.hide();
			}
			CommonUtil.alter(e.getMessage());
			e.printStackTrace();
		}
	}
	
    /**
     * Ends both the refresh and load-more animations and stamps the header with the current time
     * in DateStyle.HH_MM_SS.
     */
    @SuppressWarnings("deprecation")
	private void onLoad() {
		listViewAll.stopRefresh();
		listViewAll.stopLoadMore();
		listViewAll.setRefreshTime(DateUtil.DateToString(new Date(), DateStyle.HH_MM_SS));
	}
	
	@Override
	public void onRefresh() {
		// After a 2000 ms delay, resets to page 1 and reloads without the dialog; the successful
		// reply then replaces the rows.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = 1;
				getDate(false,true,falgtap);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Advances the page before requesting it, so from page 1 this asks for page 2 and
				// appends its rows.
				start++;
				getDate(false,false,falgtap);
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * 物流线路列表适配器
	 */
	public class LogisticLineSimpleAdapter extends SimpleAdapter {
		/**
		 * Inflates a row layout when the list has no recycled view to reuse.
		 */
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mdata;
		
		public LogisticLineSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reads rows from the outer dateMaps list by position and sets four of the fields itself,
		 * leaving out goods. super.getView then binds all five keys through the from/to arrays
		 * onto the same convertView.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.logisticline_listview, null);
				}
				TextView tv_ll_origin = (TextView) convertView.findViewById(R.id.tv_ll_origin);
				TextView tv_ll_destination = (TextView) convertView.findViewById(R.id.tv_ll_destination);
				TextView tv_ll_fee = (TextView) convertView.findViewById(R.id.tv_ll_fee);
				TextView tv_ll_unit = (TextView) convertView.findViewById(R.id.tv_ll_unit);
				
				tv_ll_origin.setText(dateMaps.get(position).get("origin").toString());
				tv_ll_destination.setText(dateMaps.get(position).get("destination").toString());
				tv_ll_fee.setText(dateMaps.get(position).get("fee").toString());
				tv_ll_unit.setText(dateMaps.get(position).get("unit").toString());
				
			} catch (Exception e) {
				// Any exception from a missing row field is shown as an alert, and the row is
				// still returned through super.getView.
				CommonUtil.alter(e.getMessage());
				e.printStackTrace();
			}
			return super.getView(position, convertView, parent);
		}
	}
}
