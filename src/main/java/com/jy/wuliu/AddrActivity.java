/*
 * Lists the user's saved pickup and drop-off address pairs page by page, and lets each entry be
 * reused or deleted. onCreate binds a RenwuSimpleAdapter over dateMaps and calls getDate, which
 * fetches the page numbered by start and fills dateMaps from the JSON. Pull-to-refresh and
 * load-more go through ixListViewListener, which moves start and calls getDate again after a delay
 * posted on mHandler. The delete button calls del, which reloads from page 1 on success. The reuse
 * button copies the entry into static BaseConst fields before opening IndexActivity, so that
 * screen reads its addresses from shared state.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jy.wuliu.common.BaseConst;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.DateStyle;
import com.jy.wuliu.util.DateUtil;
import com.jy.wuliu.util.DensityUtil;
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

@ContentView(R.layout.activity_addr)
public class AddrActivity extends UcenterActivity{
	
   /**
    * Created in onCreate after the first getDate call; the refresh and load-more runnables post
    * through it, so it must exist before any list gesture.
    */
   private Handler mHandler;
   /**
    * One-based page number sent as "page"; refresh and delete reset it to 1, and load-more adds 1,
    * so the third load-more after a reset asks for page 4.
    */
   private int start=1;
   private SimpleAdapter sap;	
   @ViewInject(R.id.listtv)
   private TextView listtv;
   /**
    * Backing rows for the adapter, one map per address pair keyed by the JSON field names copied
    * in getDate.
    */
   public List<Map<String, Object>> dateMaps=new ArrayList<Map<String, Object>>();
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	x.view().inject(this);
		tv_title.setText("常用地址管理");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//初始化listView
		listViewAll = (XListView) findViewById(R.id.xListView);
		//绑定数据适配器
  		sap = new RenwuSimpleAdapter(
  				AddrActivity.this,
  				dateMaps,
				R.layout.renwu_listview, 
				new String[] { "origin"}, 
				new int[] { R.id.tv_origin});
  		listViewAll.setAdapter(sap);
  		//添加Xlistview监听
  		listViewAll.setXListViewListener(ixListViewListener);
  		//请求接口
  		getDate(true,true);
  		//新建Handler对象
  		mHandler = new Handler();
	}

	//数据适配器
	public class RenwuSimpleAdapter extends SimpleAdapter {

		private LayoutInflater mInflater;
		private List<Map<String, Object>> mdata;

		public RenwuSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				if (convertView == null)
					convertView = mInflater.inflate(R.layout.listview_addr, null);
				// Captured once per bind so the delete listener below sends the id of the row it
				// was created for.
				final String id=FormatUtil.toString(dateMaps.get(position).get("id"));
				TextView tv_onaddress=(TextView) convertView.findViewById(R.id.tv_onaddress);
				TextView tv_destination=(TextView) convertView.findViewById(R.id.tv_destination);
				TextView tv_downaddress=(TextView) convertView.findViewById(R.id.tv_downaddress);
				tv_onaddress.setText(FormatUtil.toString(dateMaps.get(position).get("onaddress")));
				tv_destination.setText(FormatUtil.toString(dateMaps.get(position).get("destination")));
				tv_downaddress.setText(FormatUtil.toString(dateMaps.get(position).get("downaddress")));
				Button btn_xj=(Button) convertView.findViewById(R.id.btn_xj);
				Button btn_sc=(Button) convertView.findViewById(R.id.btn_sc);
				Drawable drawable =getResources().getDrawable(R.drawable.btn_search);
				// Both icons are sized to a 15dp square before being set as left compound
				// drawables, because setCompoundDrawables uses the bounds given here.
				drawable.setBounds(0, 0, DensityUtil.dip2px(15), DensityUtil.dip2px(15));
				btn_xj.setCompoundDrawables(drawable,null, null, null);
				Drawable drawable1 =getResources().getDrawable(R.drawable.btn_del);
				drawable1.setBounds(0, 0, DensityUtil.dip2px(15), DensityUtil.dip2px(15));
				btn_sc.setCompoundDrawables(drawable1,null, null, null);
				//设置数据
				btn_xj.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View arg0) {
						//配置上车地址
						String[] origin=FormatUtil.toString(dateMaps.get(position).get("origin")).split("-");
						if (origin.length>1) {
							BaseConst.BD_Province=origin[0];
							BaseConst.BD_city=origin[1];
						}
						if (origin.length>2) {
							BaseConst.BD_District=origin[2];
						}
						// The remaining pickup fields are always overwritten, even when the region
						// split above changed nothing.
						BaseConst.BD_latitude=FormatUtil.toDouble(dateMaps.get(position).get("onlatitude"));
						BaseConst.BD_lontitude=FormatUtil.toDouble(dateMaps.get(position).get("onlongitude"));
						BaseConst.Bd_Street=FormatUtil.toString(dateMaps.get(position).get("onaddress"));
						BaseConst.BD_oncontact=FormatUtil.toString(dateMaps.get(position).get("oncontact"));
						BaseConst.BD_onphone=FormatUtil.toString(dateMaps.get(position).get("onphone"));
						//配置下车地址
						String[] destination=FormatUtil.toString(dateMaps.get(position).get("destination")).split("-");
						if (destination.length>1) {
							BaseConst.BDX_Province=destination[0];
							BaseConst.BDX_city=destination[1];
						}
						if (destination.length>2) {
							BaseConst.BDX_District=destination[2];
						}
						BaseConst.BDX_latitude=FormatUtil.toDouble(dateMaps.get(position).get("downlatitude"));
						BaseConst.BDX_lontitude=FormatUtil.toDouble(dateMaps.get(position).get("downlongitude"));
						BaseConst.BdX_Street=FormatUtil.toString(dateMaps.get(position).get("downaddress"));
						BaseConst.BDX_downcontact=FormatUtil.toString(dateMaps.get(position).get("downcontact"));
						BaseConst.BDX_downphone=FormatUtil.toString(dateMaps.get(position).get("downphone"));
						//跳转
						Intent intent =new Intent(getBaseContext(),IndexActivity.class);
						startActivity(intent);
					}
				});
				btn_sc.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View arg0) {
						del(id);
					}
				});
			} catch (Exception e) {
				// Any failure while binding is shown as a message, and the row is still returned
				// below.
				CommonUtil.alter(e.getMessage());
			}
			// Passing the prepared convertView lets SimpleAdapter reuse it rather than inflate its
			// own, and bind "origin" to tv_origin if that view has one.
			return super.getView(position, convertView, parent);
		}
	}


	//删除常用地址方法
	private void del(String id){
		// Only success with d equal to "Y" reloads the list; any other d value just hides the
		// dialog with no message.
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("serverKey", serverKey);
	 	HttpUtil.get("deleteCommonAddress.json",params,new JsonHttpResponseHandler(){
	 		@Override 
	 		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) { 
	 			CommonUtil.alter("服务器响应异常！");
	 			progressDialog.hide();
	 			super.onFailure(statusCode, headers, throwable, errorResponse);
	 		}
	 		@Override 
	 		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	 			progressDialog.hide();
	 			if(statusCode == 200){
	 				try {
						if(response.get("d").equals("Y")){
							CommonUtil.alter("删除成功");
							// Back to page 1 with flag true, so getDate clears dateMaps and the
							// deleted row disappears.
							start=1;
							getDate(true,true);
						}
					} catch (JSONException e) {
					}
	 			}
	 			super.onSuccess(statusCode, headers, response);
	 		}
	 	});
	}
	
    XListView.IXListViewListener ixListViewListener=new XListView.IXListViewListener() {  
		//下拉刷新  
        @Override  
        public void onRefresh() {  
                // Refresh waits 2 seconds, resets to page 1 and reloads with flag true, so the
                // list is replaced without showing the progress dialog.
                mHandler.postDelayed(new Runnable() {  
                        @Override  
                        public void run() {  
                        	start=1;
                    		getDate(false,true);
                            onLoad();  
                        }  
                }, 2000);  
        }  
                
		//上拉加载 
        @Override  
        public void onLoadMore() {  
                // Load-more waits 2 seconds, moves to the next page and reloads with flag false,
                // so the new rows are added after the ones already shown.
                mHandler.postDelayed(new Runnable() {  
                        @Override  
                        public void run() {  
                        	start++;
                    		getDate(false,false);
                            onLoad();  
                        }  
                }, 2000);  
        }  
    };  
        
    /**
     * Called right after getDate sends its request, so the header and footer stop spinning before
     * the response arrives, and the refresh time shows when the request was sent.
     */
    private void onLoad() {  
    	listViewAll.stopRefresh();  
    	listViewAll.stopLoadMore();  
    	listViewAll.setRefreshTime(DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));  
    }  
    
	/**
	 * isShow controls the progress dialog, and flag chooses whether the response replaces dateMaps
	 * (true) or is appended to it (false).
	 */
	private void getDate(final boolean isShow,final boolean flag){
		// The empty hint and load-more are reset before each request so that only the new response
		// decides whether they are shown.
		listtv.setVisibility(View.GONE);
		listViewAll.setPullLoadEnable(false);
		if(isShow) progressDialog.show();
		try {
			RequestParams params = new RequestParams();
			params.put("page",start);
			params.put("serverKey", serverKey);
			HttpUtil.get("getCommonAddressList.json",params,new JsonHttpResponseHandler(){
		 		@Override 
		 		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) { 
		 			CommonUtil.alter("服务器响应异常！");
		 			if(isShow) progressDialog.hide();
		 			super.onFailure(statusCode, headers, throwable, errorResponse);
		 		}
		 		@Override 
		 		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		 			if(isShow) progressDialog.hide();
		 			if(statusCode == 200){
		 				// The list is cleared before d is checked, so a replacing request whose d
		 				// is not "Y" leaves the list empty.
		 				if(flag){
		 					dateMaps.clear();
		 				}
			 			try {
							if(response.get("d").equals("Y")){
								JSONArray dataList = response.getJSONArray("data");
								// The empty hint only appears when page 1 returns no rows; an
								// empty later page just adds nothing.
								if(dataList.length() == 0&&start==1){
									listtv.setVisibility(View.VISIBLE);
								}else if(dataList.length() == 5){
									listViewAll.setPullLoadEnable(true);
								}
								for(int i = 0;i < dataList.length();i++){
									Map<String,Object> dateMap = new HashMap<String,Object>();
									dateMap.put("id", dataList.getJSONObject(i).get("id"));
									dateMap.put("origin", dataList.getJSONObject(i).get("origin"));
									dateMap.put("onlongitude", dataList.getJSONObject(i).get("onlongitude"));
									dateMap.put("onlatitude", dataList.getJSONObject(i).get("onlatitude"));
									dateMap.put("onaddress", dataList.getJSONObject(i).get("onaddress"));
									dateMap.put("oncontact", dataList.getJSONObject(i).get("oncontact"));
									dateMap.put("onphone", dataList.getJSONObject(i).get("onphone"));
									dateMap.put("destination", dataList.getJSONObject(i).get("destination"));
									dateMap.put("downaddress", dataList.getJSONObject(i).get("downaddress"));
									dateMap.put("downlongitude", dataList.getJSONObject(i).get("downlongitude"));
									dateMap.put("downlatitude", dataList.getJSONObject(i).get("downlatitude"));
									dateMap.put("downcontact",dataList.getJSONObject(i).get("downcontact"));
									dateMap.put("downphone", dataList.getJSONObject(i).get("downphone"));
									dateMaps.add(dateMap);
								}
							}
			 			} catch (JSONException e) {
						}
			 			// Runs even when parsing failed, so a cleared list is still redrawn as
			 			// empty.
			 			sap.notifyDataSetChanged();
		 			}
		 			super.onSuccess(statusCode, headers, response);
		 		}
		 	});
		} catch (Exception e) {
			if(isShow) progressDialog.hide();
			CommonUtil.alter(e.getMessage());
		}
	}
    
}
