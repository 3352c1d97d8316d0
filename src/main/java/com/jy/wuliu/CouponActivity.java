/*
 * Shows the user's coupons in three tabs (unused, used, expired), with a count on each tab and a
 * pull-to-refresh list for the selected tab. onCreate labels the tabs through three getCountData
 * requests, binds RenwuSimpleAdapter to the shared dateMaps list and loads tab 1 through getDate.
 * Touching a tab stores its number in falgtap and reloads the list. Pull-to-refresh reruns getDate
 * for falgtap after a two-second delay. getDate's callback writes to dateMaps only while its type
 * still equals falgtap, and the adapter also reads falgtap to pick each row's background.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import org.xutils.x;

/**
 * 我的优惠券
 */
@ContentView(R.layout.activity_coupon)
public class CouponActivity extends UcenterActivity implements XListView.IXListViewListener {
	
	/**
	 * Tab buttons and their underline images; button N carries tag N, which the touch listener
	 * maps to tab N.
	 */
	private Button btn1 ,btn2 ,btn3;
	private ImageView iv1 ,iv2 ,iv3;
	
	private SimpleAdapter sap;
	private XListView listViewAll;
	private TextView listtv;
	
	/**
	 * Page counter, reset to 1 on refresh and raised by load more; in this class it is read only
	 * to decide whether an empty result shows listtv.
	 */
	private int start = 1;
	private Handler mHandler;
	
	/**
	 * Rows for the list, each with startdate, enddate, fullmoney and themoney keys; getDate fills
	 * it and the adapter reads it by position.
	 */
	public List<Map<String, Object>> dateMaps = new ArrayList<Map<String, Object>>();//数据
	/**
	 * Selected tab: 1 unused, 2 used, 3 expired. It is also sent as the request type and chooses
	 * the row backgrounds.
	 */
	private int falgtap = 1;//默认是1
	
	private String TAG="CouponActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		tv_title.setText("我的优惠券");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CouponActivity.this.finish();
			}
		});
		parentControl();
		// The three count requests run in parallel; each callback writes only its own button's
		// text, so the order of the replies does not matter.
		getCountData(1);
		getCountData(2);
		getCountData(3);
		listtv = (TextView) findViewById(R.id.listtv);
		listViewAll = (XListView) findViewById(R.id.xListView);
		sap = new RenwuSimpleAdapter(this, dateMaps, R.layout.coupon_listview,
				new String[] { "themoney"}, new int[] { R.id.themoney });
		listViewAll.setAdapter(sap);
		listViewAll.setXListViewListener(this);
		// Load-more is off, so only onRefresh is expected to fire from the list.
		listViewAll.setPullLoadEnable(false);//true：有加载更多
		
		// First load of tab 1, with the progress dialog and a cleared list.
		getDate(true , true , falgtap);
		mHandler = new Handler();
	}
	
	/**
	 * 获取优惠券列表
	 * @param i 1是未使用的2是已使用的3是已过期的
	 */
	private void getDate(final boolean isShow , final boolean flag , final int i) {
		// Highlights the tab being loaded; any value outside 1 to 3 leaves the tabs as they were.
		switch (i) {
		case 1:
			gone();btn1.setTextColor(0xff2ebdfa);iv1.setVisibility(View.VISIBLE);
			break;
		case 2:
			gone();btn2.setTextColor(0xff2ebdfa);iv2.setVisibility(View.VISIBLE);
			break;
		case 3:
			gone();btn3.setTextColor(0xff2ebdfa);iv3.setVisibility(View.VISIBLE);
			break;
		default:break;
		}
		// Hides the empty notice before each request; it comes back only if the new result is
		// empty on the first page.
		listtv.setVisibility(View.GONE);
		
		if (isShow) {
			progressDialog.show();
		}
		try {
			RequestParams params = new RequestParams();
			params.put("serverKey", serverKey);
			// The server selects coupons by this type, the same 1 to 3 code as the tab.
			params.put("type", i);
			HttpUtil.get("selectLogisticCouponJson.json", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							CommonUtil.alter("服务器响应异常！");
							if (isShow) {
								progressDialog.hide();
							}
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (isShow) {
								progressDialog.hide();
							}
							// Drops replies for a tab that is no longer selected. Tap tab 1 and
							// then tab 2 quickly: the type 1 reply arrives with falgtap 2, so it
							// is ignored and the list keeps only tab 2 rows.
							if (statusCode == 200 && i == falgtap) {
								// flag true (first load, tab switch, refresh) replaces the list;
								// false (load more) appends to it.
								if (flag) {
									dateMaps.clear(); 
								}
								
								try {
									// Only a "d" of "Y" adds rows; any other value leaves the list
									// as it is, already emptied if flag was true. A missing key
									// throws JSONException, which is ignored.
									if(response.get("d").equals("Y")){
										JSONArray dataList = response.getJSONArray("data");
										if(dataList.length()==0&&start==1){
											listtv.setVisibility(View.VISIBLE);
										}
										
										for (int i = 0; i < dataList.length(); i++) {
											Map<String, Object> dateMap = new HashMap<String, Object>();
											dateMap.put("startdate",dataList.getJSONObject(i).get("startdateStr"));
											dateMap.put("enddate",dataList.getJSONObject(i).get("enddateStr"));
											dateMap.put("fullmoney",dataList.getJSONObject(i).get("fullmoney"));
											dateMap.put("themoney",dataList.getJSONObject(i).get("themoney"));
											dateMaps.add(dateMap);
										}
										sap.notifyDataSetChanged();
									}
								} catch (JSONException e) {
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
	 * 组件初始化
	 */
	private void parentControl() {
		// The tag values 1 to 3 are what LinearBtnTouch reads to tell which tab was touched.
		btn1 = (Button) findViewById(R.id.btn1);btn1.setTag(1);
		btn2 = (Button) findViewById(R.id.btn2);btn2.setTag(2);
		btn3 = (Button) findViewById(R.id.btn3);btn3.setTag(3);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		btn1.setOnTouchListener(new LinearBtnTouch());
		btn2.setOnTouchListener(new LinearBtnTouch());
		btn3.setOnTouchListener(new LinearBtnTouch());
	}
	
	/**
	 * Resets all three tabs to grey with no underline; each caller then highlights one.
	 */
	private void gone() {
		btn1.setTextColor(0xff939393);
		btn2.setTextColor(0xff939393);
		btn3.setTextColor(0xff939393);
		iv1.setVisibility(View.GONE);
		iv2.setVisibility(View.GONE);
		iv3.setVisibility(View.GONE);
	}
	
	/**
	 * 获取优惠券总数
	 * @param i 1是未使用的2是已使用的3是已过期的
	 */
	private void getCountData(final int i) {
		try {
			RequestParams params = new RequestParams();
			params.put("serverKey", serverKey);
			params.put("type", i);
			// Fetches the count for one coupon type; "data" is placed in the tab label, so type 2
			// with data 5 gives "已使用(5)".
			HttpUtil.get("selectLogisticCouponCountJson.json", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							CommonUtil.alter("服务器响应异常！");
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								if (statusCode == 200) {
									if(response.get("d").equals("Y")){
										String count = response.getString("data");
										switch (i) {
										case 1:btn1.setText("未使用("+count+")");break;
										case 2:btn2.setText("已使用("+count+")");break;
										case 3:btn3.setText("已过期("+count+")");break;
										default:break;
										}
									}
								}
							} catch (JSONException e) {
							}
							super.onSuccess(statusCode, headers, response);
						}
					});
		} catch (Exception e) {
			CommonUtil.alter(e.getMessage());
		}
	}
	
	/**
	 * Ends the list's refresh and load-more indicators and stamps the time; it runs right after
	 * getDate sends its request, not when the reply arrives.
	 */
	private void onLoad() {
		listViewAll.stopRefresh();
		listViewAll.stopLoadMore();
		listViewAll.setRefreshTime(DateUtil.DateToString(new Date(), DateStyle.HH_MM_SS));
	}

	@Override
	public void onRefresh() {
		// Waits 2000 ms before reloading; the task is posted on mHandler, which onCreate creates.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh goes back to the first page and clears the list.
				start = 1;
				getDate(false, true , falgtap);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start++;
				getDate(false, false , falgtap);
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * Row adapter that fills in the date range and a fixed caption itself, and picks the
	 * background from the current tab.
	 */
	public class RenwuSimpleAdapter extends SimpleAdapter{ 
        /** 布局器   */ 
        private LayoutInflater mInflater; 
        private List<Map<String, Object>> mdata; 
        public RenwuSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) { 
            super(context, data, resource, from, to); 
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        } 
        @Override 
        @SuppressLint("NewApi")
        public View getView(final int position, View convertView, ViewGroup parent) { 
        	try {
        		
        		// Inflates a row only when there is no view to reuse.
        		if (convertView == null) { 
        			convertView = mInflater.inflate(R.layout.coupon_listview, null); 
        		}
        		TextView themoney = (TextView) convertView.findViewById(R.id.themoney);
            	TextView syqx = (TextView) convertView.findViewById(R.id.syqx);
            	TextView ts = (TextView) convertView.findViewById(R.id.ts);
            	RelativeLayout gotoDtl = (RelativeLayout) convertView.findViewById(R.id.gotoDtl);
            	
            	// Reads the activity's dateMaps directly; it is the same list passed to the
            	// constructor, so positions match.
            	themoney.setText(dateMaps.get(position).get("themoney").toString());
            	ts.setText("物流通用      限APP使用");
            	syqx.setText("使用期限   "+dateMaps.get(position).get("startdate").toString()+" - "+dateMaps.get(position).get("enddate").toString());
            	// The background depends on falgtap at draw time, so every row shows the selected
            	// tab's style.
            	if (falgtap==1) {
            		gotoDtl.setBackground(CommonUtil.getDrawable(R.drawable.yhqbg));
				} else if (falgtap==2){
					gotoDtl.setBackground(CommonUtil.getDrawable(R.drawable.yhqbg2));
				} else if (falgtap==3){
					gotoDtl.setBackground(CommonUtil.getDrawable(R.drawable.yhqbg3));
				}
        		
        	} catch (Exception e) {
        		// Any failure while filling the row, such as a missing key, is shown as an alert,
        		// and the row is still returned.
        		CommonUtil.alter(e.getMessage());
        	}
            // SimpleAdapter receives the non-null convertView, binds "themoney" into R.id.themoney
            // again and returns that view.
            return super.getView(position, convertView, parent); 
        }

    } 
	
	/**
	 * Touch handler for the three tabs; the switch happens on ACTION_DOWN, not on release.
	 */
	class LinearBtnTouch implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int tag = FormatUtil.toInt(v.getTag());
				switch (tag) {
				case 1://未使用
					gone();btn1.setTextColor(0xff2ebdfa);iv1.setVisibility(View.VISIBLE);falgtap=1;
					break;
				case 2://已使用
					gone();btn2.setTextColor(0xff2ebdfa);iv2.setVisibility(View.VISIBLE);falgtap=2;
					break;
				case 3://已过期
					gone();btn3.setTextColor(0xff2ebdfa);iv3.setVisibility(View.VISIBLE);falgtap=3;
					break;
				default:break;
				}
				// Reloads the newly selected tab with the progress dialog, replacing the current
				// rows.
				getDate(true , true , falgtap);
				// Returning false on ACTION_DOWN lets the button's own touch handling run; every
				// other action returns true and is consumed here.
				return false;
			}
			return true;
		}
	}
}
