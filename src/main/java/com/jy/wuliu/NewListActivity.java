/*
 * Loads a paged list of articles from the server and shows each one with its thumbnail, date and
 * title; tapping an article opens NewInfoActivity for its id. getDate sends page start with type 2
 * and the server key. On success it either replaces or extends dateMaps, then refreshes the
 * adapter. Pull-to-refresh resets start to 1 and pull-up raises it, each after a two-second delay.
 * Load-more is offered only when a page comes back with exactly five rows.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.DateStyle;
import com.jy.wuliu.util.DateUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.jy.wuliu.util.XUtilsHelper;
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

@ContentView(R.layout.activity_new_list)
public class NewListActivity extends NoLoginActivity {

    @ViewInject(R.id.listtv)
    private TextView listtv;
    private SimpleAdapter sap;
    private Handler mHandler;

    /**
     * One-based page number sent as "page"; the first load and every refresh use 1.
     */
    private int start = 1;
    /**
     * Rows with keys id, crtdate, title and thumburl, read by the adapter.
     */
    public List<Map<String, Object>> dateMaps = new ArrayList<Map<String, Object>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        tv_title.setText("活动");
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listViewAll = (XListView)findViewById(R.id.xListView);
        sap = new RenwuSimpleAdapter(this, dateMaps, R.layout.renwu_listview, new String[]{"title"}, new int[]{R.id.tv_title});
        listViewAll.setAdapter(sap);
        listViewAll.setXListViewListener(ixListViewListener);
        // The first load shows the progress dialog and clears the list. mHandler is created after
        // it because only the pull callbacks below use it.
        getDate(true,true);
        mHandler = new Handler();
    }
    XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // After two seconds, the first page is requested again without the dialog, and the
            // list is cleared when the response succeeds.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    start=1;
                    getDate(false,true);
                    // onLoad runs right after the request is sent, so the pull indicators stop
                    // before the response arrives.
                    onLoad();
                }
            }, 2000);
        }
        @Override
        public void onLoadMore() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Next page; it is appended to the list because flag is false.
                    start++;
                    getDate(false,false);
                    onLoad();
                }
            }, 2000);
        }
    };
    private void onLoad() {
        listViewAll.stopRefresh();
        listViewAll.stopLoadMore();
        // Shows the current time as the last refresh time.
        listViewAll.setRefreshTime(DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
    }
    /**
     * isShow controls the progress dialog. flag clears dateMaps when a successful response
     * arrives; refresh passes true and load-more passes false.
     */
    private void getDate(final boolean isShow, final boolean flag)
    {
        // The placeholder stays hidden and load-more stays off until the response decides them
        // again.
        listtv.setVisibility(View.GONE);
        listViewAll.setPullLoadEnable(false);
        if(isShow)
            progressDialog.show();
        try
        {
            RequestParams params = new RequestParams();
            params.put("page",start);
            params.put("type",2);
            params.put("serverKey",serverKey);
            HttpUtil.get("articlelistNL.json", params, new JsonHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    CommonUtil.alter("服务器响应异常！");
                    if(isShow)
                        progressDialog.hide();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Text responses go to the JSON overload with a null body, so the alert and
                    // the dialog hiding happen in one place.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if(isShow)
                        progressDialog.hide();
                    if(statusCode==200)
                    {
                        // Clearing waits for a 200 response, so a failed refresh keeps the old
                        // rows.
                        if(flag)
                            dateMaps.clear();
                        try {
                            // Rows are read only when the "d" field equals "Y"; otherwise the list
                            // stays as it was, or empty if it was cleared.
                            if(response.get("d").equals("Y")){
                                JSONArray dataList =response.getJSONArray("data");
                                // Example: an empty first page shows listtv, and a page of five
                                // rows enables load-more. A page of three leaves load-more off,
                                // which ends paging.
                                if(dataList.length()==0&&start==1)
                                {
                                    listtv.setVisibility(View.VISIBLE);
                                }
                                else if(dataList.length()==5)
                                    listViewAll.setPullLoadEnable(true);
                                for (int i = 0; i < dataList.length(); i++)
                                {
                                    Map<String, Object> dateMap = new HashMap<String, Object>();
                                    dateMap.put("id",dataList.getJSONObject(i).get("id"));
                                    dateMap.put("crtdate",dataList.getJSONObject(i).get("crtdate"));
                                    dateMap.put("title",dataList.getJSONObject(i).get("title"));
                                    dateMap.put("thumburl",dataList.getJSONObject(i).get("thumburl"));
                                    dateMaps.add(dateMap);
                                }
                            }
                        } catch (JSONException e) {
                            CommonUtil.alter(e.getMessage());
                        }
                        // The adapter is notified after any 200 response, including one where
                        // clearing left the list empty.
                        sap.notifyDataSetChanged();
                    }
                    super.onSuccess(statusCode, headers, response);
                }
            });
        }
        catch (Exception e)
        {
            if(isShow)
                progressDialog.hide();
            CommonUtil.alter(e.getMessage());
        }
    }
    /**
     * Inflates listview_new, binds the thumbnail and date itself and leaves the title to the base
     * class mapping.
     */
    public class RenwuSimpleAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        private List<Map<String, Object>> mdata;

        public RenwuSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                                  int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            // cache the LayoutInflater to avoid asking for a new one each time
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if(convertView==null)
                {
                    convertView = mInflater.inflate(R.layout.listview_new,null);
                }
                // id is captured on each bind, so the touch listener opens the article of the row
                // currently shown.
                final String id = FormatUtil.toString(dateMaps.get(position).get("id"));
                TextView tv_crtdate = (TextView)convertView.findViewById(R.id.tv_crtdate);
                LinearLayout ll_info = (LinearLayout)convertView.findViewById(R.id.ll_info);
                ImageView iv_thumburl=(ImageView)convertView.findViewById(R.id.iv_thumburl);

                // Loads the row's thumburl into the image view through the shared XUtilsHelper
                // instance.
                XUtilsHelper.getInstance().bindCommonImage(iv_thumburl, dateMaps.get(position).get("thumburl").toString(), true);
                tv_crtdate.setText(FormatUtil.toString(dateMaps.get(position).get("crtdate")));
                // Each bind replaces the listener, so recycled rows always point at their current
                // article.
                ll_info.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true for other actions keeps the gesture here so ACTION_UP is
                        // received. On release, the detail screen opens with flag 2, which
                        // NewInfoActivity turns into a type 2 page for this id.
                        if(event.getAction()== MotionEvent.ACTION_UP)
                        {
                            Intent intent = new Intent(getBaseContext(),NewInfoActivity.class);
                            intent.putExtra("flag",2);
                            intent.putExtra("title","详细内容");
                            intent.putExtra("id",id);
                            startActivity(intent);
                            return false;
                        }
                        return true;
                    }
                });
            } catch (Exception e) {
                CommonUtil.alter(e.getMessage());
            }
            // The base class fills "title" into tv_title on the reused view.
            return super.getView(position, convertView, parent);
        }
    }
}
