/*
 * Shows the detail screen for one logistics order. The order id from the launching intent and the
 * inherited server key go into two GET requests: one for the tracking history and one for the
 * order detail. Tracking rows collect in tks behind sapT, and a dialog on the wldt row lists them.
 * The detail response fills the labels, the status text, the loading and unloading stop lists, the
 * driver lines and two image grids. The grid adapters read data_list and data_list1 by position,
 * so those lists are filled before the adapters are set. Tapping an image opens ImageActivity with
 * its URL, and the hwgz row opens GeometryActivity with the order id.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jy.wuliu.common.MyApplication;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.jy.wuliu.util.XUtilsHelper;
import com.jy.wuliu.view.MyGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_logistic_qutoe_dtl)
public class LogisticQutoeDtlActivity extends UcenterActivity  {
    /**
     * Order id taken from the launching intent's "id" extra; getStringExtra gives null when that
     * extra is absent, replacing this empty default, and the value is sent unchanged in both
     * requests and passed on to GeometryActivity.
     */
    private String id = "";
    //锁 密钥
    private String serverKey = "";
    /**
     * Grid for the images listed under truepickimg, driven by Proadapter over data_list.
     */
    private MyGridView mygw;
    /**
     * Grid for the images listed under liftfeeimg, driven by Proadapter1 over data_list1.
     */
    private MyGridView mygw1;
    /**
     * Tracking rows, each a map holding crtDate and stateName; getTracking appends to this list
     * and sapT shows it, so both must keep referring to the same list instance.
     */
    public List<Map<String, Object>> tks = new ArrayList<Map<String,Object>>();
    private SimpleAdapter sapT;
    /**
     * Tracking row: hidden for orders whose status is below 3, and tapping it lists the tracking
     * rows in a dialog.
     */
    private RelativeLayout wldt;
    /**
     * Row that opens GeometryActivity for this order.
     */
    private RelativeLayout hwgz;
    /**
     * Filled by injection; shows the order number.
     */
    @ViewInject(R.id.tv_goodsdatestr)
    private TextView tv_goodsdatestr;
    /**
     * Filled by injection; shows the status text chosen in getDate.
     */
    @ViewInject(R.id.tv_orderType)
    private TextView tv_orderType;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything touches the injected views or calls findViewById, because this
        // call is what sets the content view from @ContentView.
        x.view().inject(this);
        tv_title.setText("订单详情");
        // The inherited left icon acts as a back button and closes this screen.
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogisticQutoeDtlActivity.this.finish();
            }
        });
        id = getIntent().getStringExtra("id");
        // Copies the inherited server key into this class's own field of the same name, which both
        // request methods read; without this they would send the empty default.
        serverKey = super.serverKey;
        mygw = (MyGridView) findViewById(R.id.mygw);
        mygw1 = (MyGridView) findViewById(R.id.mygw1);
        // Binds each row's crtDate and stateName values to the matching TextViews in
        // tracking_list; rows appear only after getTracking adds them and calls
        // notifyDataSetChanged.
        sapT = new SimpleAdapter(this, tks, R.layout.tracking_list, new String[]{"crtDate","stateName"}, new int[]{R.id.crtDate,R.id.stateName});

        wldt = (RelativeLayout) findViewById(R.id.wldt);
        wldt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning true for every event before the finger lifts keeps the gesture coming
                // to this listener, so ACTION_UP arrives; the UP event itself is reported as
                // unhandled.
                boolean ret = true;
                if(arg1.getAction()==MotionEvent.ACTION_UP){
                    // A new dialog is built on each tap over the shared sapT, so it lists whatever
                    // tracking rows have arrived so far, or none if the reply has not come; the
                    // null listener makes row taps do nothing.
                    AlertDialog ad = new AlertDialog.Builder(LogisticQutoeDtlActivity.this).setTitle("物流动态").setAdapter(sapT, null).create();
                    ad.show();
                    ret = false;
                }
                return ret;
            }
        });
        hwgz = (RelativeLayout) findViewById(R.id.hwgz);
        hwgz.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                boolean ret = true;
                if(arg1.getAction()==MotionEvent.ACTION_UP){
                    // Same touch handling as the tracking row; on release it passes the order id
                    // under the "id" key.
                    Intent i = new Intent(getApplicationContext(),GeometryActivity.class);
                    i.putExtra("id", id);
                    startActivity(i);
                    ret = false;
                }
                return ret;
            }
        });

        // The two requests do not depend on each other; each response handler fills only its own
        // views.
        getTracking();
        this.getDate();
    }

    /**
     * 初始化物流轨迹
     */
    private void getTracking() {
        RequestParams params = new RequestParams();
        params.put("serverKey", serverKey);
        params.put("id", id);
        // Expects a JSON object whose "d" is "Y" and whose "data" is an array of objects holding
        // crtDate and stateName; failures go to the default handler and nothing is shown to the
        // user.
        HttpUtil.get("getLogisticTracking.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    // Any other status or "d" value leaves tks unchanged; a missing key throws
                    // JSONException, which is caught below.
                    if (statusCode == 200 && response.get("d").equals("Y")) {
                        JSONArray result = response.getJSONArray("data");
                        for (int i = 0; i < result.length(); i++) {

                            Map<String, Object> dateMap = new HashMap<String, Object>();
                            // Every ".0" in the crtDate text is removed, so a value such as
                            // "12:30:00.0" is shown as "12:30:00".
                            dateMap.put("crtDate", result.getJSONObject(i)
                                    .get("crtDate").toString().replace(".0", ""));
                            dateMap.put("stateName", result.getJSONObject(i)
                                    .get("stateName"));
                            tks.add(dateMap);
                        }
                        // Needed because rows were added to the list behind sapT after the adapter
                        // was created; without this call an open list would not show them.
                        sapT.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Parse errors are shown to the user with the exception message.
                    CommonUtil.alter(e.getMessage());
                }
            }
        });
    }

    /**
     * Image URLs from truepickimg, one map per image under the "src" key; Proadapter reads this
     * field directly by position, so it must stay the list handed to that adapter.
     */
    private List<Map<String,Object>> data_list=new ArrayList<Map<String,Object>>();

    /**
     * Image URLs from liftfeeimg in the same form, read by position in Proadapter1.
     */
    private List<Map<String,Object>> data_list1=new ArrayList<Map<String,Object>>();
    /**
     * Fetches the order detail and renders the whole screen from one response; the progress dialog
     * shown here is hidden on both the success path and the failure path.
     */
    private void getDate(){
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("id",id);
        params.put("serverKey", serverKey);
        // Expects "data" to hold the order fields and the downplaces, onplaces and drivers arrays,
        // with truepickimg and liftfeeimg at the top level of the response.
        HttpUtil.get("getLogisticquoteDetailJson.json",params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Shows a generic server-error alert before passing the failure to the default
                // handler.
                CommonUtil.alter("服务器响应异常！");
                progressDialog.hide();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Sends failures that carry a plain-text body to the JSON failure handler above,
                // so they also raise the alert and hide the dialog.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // Hidden before the status check, so a success callback with any status code still
                // clears the dialog.
                progressDialog.hide();
                if (statusCode == 200) {
                    try {
                        // A missing key or a value of the wrong type throws here or later, and the
                        // catch-all below stops rendering at that point.
                        JSONObject result =(JSONObject)response.get("data");
                        StringBuilder sb=new StringBuilder();
                        JSONArray downplaces=(JSONArray)result.get("downplaces");
                        JSONArray onplaces=(JSONArray)result.get("onplaces");
                        JSONArray driversin=(JSONArray)result.get("drivers");

                        TextView busno=(TextView)findViewById(R.id.busno);
                        TextView realname=(TextView)findViewById(R.id.realname);
                        TextView mobile=(TextView)findViewById(R.id.mobile);
                        //订单状态 status<3受理中 status=3且statusconfirm=0且statustrack=0待安排车
                        //status=3且statusconfirm=1且statustrack=0待提货 status=3且statusconfirm=1且statustrack=1在途中
                        //status=3且statusconfirm=1且statustrack=2已送达 status=3且statusconfirm=1且statustrack=3已完成
                        int status = FormatUtil.toInt(result.getString("status"));
                        // Together with status, these two values select the status text below,
                        // following the mapping in the comment above.
                        int statusconfirm = FormatUtil.toInt(result.get("statusconfirm"));
                        int statustrack = FormatUtil.toInt(result.get("statustrack"));
                        // Read as text and compared with "1", so a numeric 1 and the string "1"
                        // both count as expired.
                        String isTimeOut = result.get("isTimeOut").toString();

                        // Orders still being accepted have no tracking, so the tracking row is
                        // hidden.
                        if(status<3){
                            wldt.setVisibility(View.GONE);
                        }

                        tv_goodsdatestr.setText("订单编号："+FormatUtil.toString(result.get("logisticno")));
                        // For integers this is the same test as status<3 above; such orders show
                        // either expired or being accepted, depending on isTimeOut.
                        if (status <= 2) {
                            if (isTimeOut.equals("1")) {
                                tv_orderType.setText("订单已过期");
                            }else{
                                tv_orderType.setText("订单受理中");
                            }
                        }else{
                            // Example: status 3, statusconfirm 1 and statustrack 1 fail the first
                            // two tests and show in transit. Any pair not listed, such as
                            // statusconfirm 0 with statustrack 2, falls to the last branch and
                            // also shows completed.
                            if (statusconfirm == 0 && statustrack == 0) {
                                tv_orderType.setText("订单待安排车");
                            }else if (statusconfirm == 1 && statustrack == 0) {
                                tv_orderType.setText("订单待提货");
                            }else if (statusconfirm == 1 && statustrack == 1) {
                                tv_orderType.setText("订单在途中");
                            }else if (statusconfirm == 1 && statustrack == 2) {
                                tv_orderType.setText("订单已送达");
                            }else if (statusconfirm == 1 && statustrack == 3) {
                                tv_orderType.setText("订单已完成");
                            }else{
                                tv_orderType.setText("订单已完成");
                            }
                        }

                        ((TextView)findViewById(R.id.goodsdatestr)).setText("要求到货时间："+result.getString("goodsdatestr"));
                        ((TextView)findViewById(R.id.zhxrequest)).setText("装卸要求："+result.getString("zhxrequest"));
                        ((TextView)findViewById(R.id.remark)).setText(result.getString("remark"));
                        ((TextView)findViewById(R.id.isDeliverFee)).setText(result.getInt("isDeliverFee")==0?"否":"是");
                        ((TextView)findViewById(R.id.isOneInvoice)).setText(result.getInt("isOneInvoice")==0?"否":"是");

                        ((TextView)findViewById(R.id.unittrueFee)).setText(result.getString("unitcustFee")+"元/"+result.getString("unit"));
                        ((TextView)findViewById(R.id.otherfee)).setText(result.getString("otherfee")+"元");
                        ((TextView)findViewById(R.id.trueFee)).setText(result.getString("custFee")+"元");
                        ((TextView)findViewById(R.id.themoney)).setText("-"+result.getString("themoney")+"元");

                        ((TextView)findViewById(R.id.tv_istax)).setText(result.getInt("istax")==0?"含税":"不含税");
                        ((TextView)findViewById(R.id.tv_isInsurance)).setText(result.getInt("isInsurance")==0?"否":"是");
                        ((TextView)findViewById(R.id.tv_truepick)).setText(result.getString("truepick")+result.getString("pickunit"));
                        ((TextView)findViewById(R.id.tv_liftfee)).setText(result.getString("liftfee")+"元");

                        // Unlike the other fields, these two arrays are read from the top level of
                        // the response, not from "data"; each element must be an object with an
                        // "img" URL.
                        JSONArray truepickimg=response.getJSONArray("truepickimg");
                        JSONArray liftfeeimg=response.getJSONArray("liftfeeimg");


                        // Cleared before refilling so a repeated call does not duplicate images;
                        // the adapters share these lists and index them by position.
                        data_list.clear();
                        data_list1.clear();
                        for (int i = 0; i < truepickimg.length(); i++) {
                            Map<String, Object> dateMap = new HashMap<String, Object>();
                            dateMap.put("src", truepickimg.getJSONObject(i)
                                    .getString("img"));
                            data_list.add(dateMap);
                        }

                        for (int i = 0; i < liftfeeimg.length(); i++) {
                            Map<String, Object> dateMap = new HashMap<String, Object>();
                            dateMap.put("src", liftfeeimg.getJSONObject(i)
                                    .getString("img"));
                            data_list1.add(dateMap);
                        }

                        // SimpleAdapter also writes each "src" value as text into the view with id
                        // tv_title inside list_img when a row is bound.
                        String[] from={"src"};
                        int[] to={R.id.tv_title};
                        Proadapter simpleAdapter;
                        // Proadapter reads data_list, the same list given here as its data, so
                        // grid positions match the list indexes.
                        simpleAdapter = new Proadapter(LogisticQutoeDtlActivity.this, data_list, R.layout.list_img, from, to);


                        mygw.setAdapter(simpleAdapter);

                        Proadapter1 simpleAdapter1;
                        // Same setup for the second grid, with Proadapter1 reading data_list1.
                        simpleAdapter1 = new Proadapter1(LogisticQutoeDtlActivity.this, data_list1, R.layout.list_img, from, to);

                        mygw1.setAdapter(simpleAdapter1);



                        // Each unloading stop in downplaces becomes one inflated
                        // destination_listview row added to this container, showing place and
                        // address, goods lines and contact.
                        LinearLayout l2=(LinearLayout)findViewById(R.id.destinationl);
                        for(int i=0;i<downplaces.length();i++){
                            JSONObject tem=(JSONObject)downplaces.get(i);
                            LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
                            View destination_listview=inflater.inflate(R.layout.destination_listview, null);
                            ((TextView)destination_listview.findViewById(R.id.destination)).setText("("+tem.getString("place")+")"+tem.getString("addr"));
                            StringBuffer sbtem=new StringBuffer();
                            JSONArray downDetails=tem.getJSONArray("downDetails");
                            // Goods lines are joined with a newline between entries but not after
                            // the last; entries A/S1/5/kg and B/S2/3/kg give "A   S1   5kg\nB   S2
                            // 3kg".
                            for(int j=0;j<downDetails.length();j++)
                            {
                                JSONObject tem1=(JSONObject)downDetails.get(j);
                                sbtem.append(tem1.getString("proName")+"   ");
                                sbtem.append(tem1.getString("proSpec")+"   ");
                                sbtem.append(tem1.getString("quantity")+tem1.getString("unit"));
                                if(j<downDetails.length()-1){
                                    sbtem.append("\n");
                                }
                            }
                            ((TextView)destination_listview.findViewById(R.id.origininfo)).setText(sbtem.toString());
                            ((TextView)destination_listview.findViewById(R.id.contactInfo)).setText(tem.getString("contact")+"   "+tem.getString("phone"));
                            // Rows are appended in the order the array gives them.
                            l2.addView(destination_listview);
                        }

                        // Loading stops from onplaces are rendered the same way, using loadDetails
                        // and the origin_listview layout.
                        LinearLayout ll=(LinearLayout)findViewById(R.id.originll);
                        for(int i=0;i<onplaces.length();i++){
                            JSONObject tem=(JSONObject)onplaces.get(i);
                            LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
                            View origin_listview=inflater.inflate(R.layout.origin_listview, null);
                            ((TextView)origin_listview.findViewById(R.id.origintxt)).setText("("+tem.getString("place")+")"+tem.getString("addr"));
                            StringBuffer sbtem=new StringBuffer();
                            JSONArray loadDetails=tem.getJSONArray("loadDetails");
                            for(int j=0;j<loadDetails.length();j++)
                            {
                                JSONObject tem1=(JSONObject)loadDetails.get(j);
                                sbtem.append(tem1.getString("proName")+"   ");
                                sbtem.append(tem1.getString("proSpec")+"   ");
                                sbtem.append(tem1.getString("quantity")+tem1.getString("unit"));
                                if(j<loadDetails.length()-1){
                                    sbtem.append("\n");
                                }
                            }
                            ((TextView)origin_listview.findViewById(R.id.origininfo)).setText(sbtem.toString());
                            ((TextView)origin_listview.findViewById(R.id.contactInfo)).setText(tem.getString("contact")+"   "+tem.getString("phone"));
                            ll.addView(origin_listview);
                        }
                        // Makes sure the vehicle text starts empty before the driver lines are
                        // built.
                        sb.delete(0, sb.length());
                        StringBuilder sb1=new StringBuilder();
                        StringBuilder sb2=new StringBuilder();
                        // Three parallel texts are built with one line per driver, and a newline
                        // goes before every entry after the first, so line n of the vehicle,
                        // contact and phone labels all describe the same driver.
                        for(int i=0;i<driversin.length();i++){
                            JSONObject tem=(JSONObject)driversin.get(i);
                            if(i>0){
                                sb.append("\n");
                                sb1.append("\n");
                                sb2.append("\n");
                            }
                            // Each vehicle line carries a label prefix; the contact and phone
                            // lines hold only the values.
                            sb.append("车辆：  "+tem.getString("busno"));
                            sb1.append(tem.getString("contact"));
                            sb2.append(tem.getString("phone"));
                        }
                        busno.setText(sb.toString());
                        realname.setText(sb1.toString());
                        mobile.setText(sb2.toString());
                    } catch (Exception e) {
                        // Shows the exception message; views filled before the failure keep their
                        // new text.
                        CommonUtil.alter(e.getMessage());

                    }

                }
                // The default handler runs after rendering, whatever the status code.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }
    /**
     * Grid adapter for the liftfeeimg images; it matches Proadapter except that it reads
     * data_list1, the list passed to its constructor, so grid positions index it directly.
     */
    @SuppressLint("ResourceAsColor")
    public class Proadapter1 extends SimpleAdapter {
        private LayoutInflater mInflater;
        public Proadapter1(Context context,
                          List<? extends Map<String, ?>> data, int resource,
                          String[] from, int[] to) {
            super(context, data, resource, from, to);
            // This inflater creates rows from list_img, whatever resource the constructor
            // received.
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @SuppressLint({ "NewApi", "ResourceAsColor" })
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // A recycled row is reused as it is; a new one is inflated only when the grid has
                // none to offer.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_img,
                            null);
                }

                ImageView img_ad_filepath=(ImageView)convertView.findViewById(R.id.img_ad_filepath);
                // Loads this position's URL into the row's image view through XUtilsHelper.
                XUtilsHelper.getInstance().bindCommonImage(img_ad_filepath,data_list1.get(position).get("src").toString(),true);

                // Tapping the image opens ImageActivity with the same URL under "url"; position is
                // final so the listener keeps the row's own index.
                img_ad_filepath.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //设置点击图片查看大图
                        Intent i=new Intent(getApplicationContext(),ImageActivity.class);
                        i.putExtra("url", data_list1.get(position).get("src").toString());
                        startActivity(i);
                    }
                });

            } catch (Exception e) {
                // Any failure while binding is only logged under the PRO tag; the row is still
                // returned below.
                Log.v("PRO", e.getMessage());
            }
            // SimpleAdapter reuses the non-null convertView passed here instead of inflating
            // another, so the image and click listener set above stay on the returned row while it
            // binds the text mapping.
            return super.getView(position, convertView, parent);


        }
    }
    /**
     * Grid adapter for the truepickimg images, reading data_list by position; its rows are built
     * exactly as in Proadapter1.
     */
    @SuppressLint("ResourceAsColor")
    public class Proadapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        public Proadapter(Context context,
                          List<? extends Map<String, ?>> data, int resource,
                          String[] from, int[] to) {
            super(context, data, resource, from, to);
            // As in Proadapter1, rows are inflated from list_img whatever resource was passed.
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @SuppressLint({ "NewApi", "ResourceAsColor" })
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_img,
                            null);
                }

                ImageView img_ad_filepath=(ImageView)convertView.findViewById(R.id.img_ad_filepath);
                // Loads the URL at this position of data_list into the row's image view.
                XUtilsHelper.getInstance().bindCommonImage(img_ad_filepath,data_list.get(position).get("src").toString(),true);

                img_ad_filepath.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //设置点击图片查看大图
                        Intent i=new Intent(getApplicationContext(),ImageActivity.class);
                        // The full-size viewer receives the same URL that was loaded into the
                        // thumbnail.
                        i.putExtra("url", data_list.get(position).get("src").toString());
                        startActivity(i);
                    }
                });

            } catch (Exception e) {
                // Binding errors are logged and the row is still returned.
                Log.v("PRO", e.getMessage());
            }
            // Passing the prepared convertView lets SimpleAdapter bind the "src" text into this
            // same row rather than a new one.
            return super.getView(position, convertView, parent);


        }
    }


}
