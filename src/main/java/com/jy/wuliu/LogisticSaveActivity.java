/*
 * Collects the loading and unloading contact details for a logistics quote and submits them
 * together with values handed over by the launching screen. onCreate copies the goods, fee and
 * option extras into fields, prefills the address, contact and phone boxes from shared static
 * BaseConst values, and wires the submit button to saveLogistic. saveLogistic builds one GET
 * request from those fields, the boxes' current text and the BaseConst coordinates. When the
 * reply's status is "Y", it opens RenwuActivity, either at once or after a dialog, depending on
 * the reply's "zs" value.
 */
package com.jy.wuliu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.wuliu.common.BaseConst;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.DensityUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_logistic_save)
public class LogisticSaveActivity extends UcenterActivity {
    /**
     * originEt and destinationEt are only filled and never read back, while saveLogistic reads the
     * lp and downlp boxes at submit time, so edits made after the prefill are what gets sent.
     */
    EditText originEt, lpAddrEt, lpContactEt, lpPhoneEt, destinationEt,
            downlpAddrEt, downlpContactEt, downlpPhoneEt;

    // ==接收参数==
    private Button button3;
    /**
     * Copied from the launching Intent's string extras in onCreate and sent unchanged as request
     * parameters; any extra the caller did not set stays null.
     */
    String origin, destination, goods, goodsid, fee, quantity, contact, mobile,
            goodsdate, unit, themoney, couponid, istax, isInsurance, ischarter;

    /**
     * Read with a default of 0 when the extra is absent; the value 1 switches both address hints
     * to the port-name text.
     */
    int transporttype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout named in @ContentView and binds injected views; it must run before the
        // findViewById calls below, which look up views in that layout.
        x.view().inject(this);
        // tv_title and iv_left are inherited from UcenterActivity; the back arrow only closes this
        // screen.
        tv_title.setText("物流询价详情");
        iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        originEt = (EditText) findViewById(R.id.originEt);
        lpAddrEt = (EditText) findViewById(R.id.lpAddrEt);
        lpContactEt = (EditText) findViewById(R.id.lpContactEt);
        lpPhoneEt = (EditText) findViewById(R.id.lpPhoneEt);
        destinationEt = (EditText) findViewById(R.id.destinationEt);
        downlpAddrEt = (EditText) findViewById(R.id.downlpAddrEt);
        downlpContactEt = (EditText) findViewById(R.id.downlpContactEt);
        downlpPhoneEt = (EditText) findViewById(R.id.downlpPhoneEt);

        button3 = (Button) findViewById(R.id.button3);

        // Prefilled from shared static fields: BdX_Street is written by NewIndex1Activity's
        // reverse geocoding, and the four contact and phone fields are reset to empty strings
        // there before it moves on, so those boxes can start blank.
        lpAddrEt.setText(BaseConst.Bd_Street);
        lpContactEt.setText(BaseConst.BD_oncontact);
        lpPhoneEt.setText(BaseConst.BD_onphone);
        downlpAddrEt.setText(BaseConst.BdX_Street);
        downlpContactEt.setText(BaseConst.BDX_downcontact);
        downlpPhoneEt.setText(BaseConst.BDX_downphone);
        Intent intent = getIntent();
        origin = intent.getStringExtra("origin");
        destination = intent.getStringExtra("destination");
        goods = intent.getStringExtra("goods");
        goodsid = intent.getStringExtra("goodsid");
        fee = intent.getStringExtra("fee");
        quantity = intent.getStringExtra("quantity");
        contact = intent.getStringExtra("contact");
        mobile = intent.getStringExtra("mobile");
        unit = intent.getStringExtra("unit");
        goodsdate = intent.getStringExtra("goodsdate");
        themoney = intent.getStringExtra("themoney");
        couponid = intent.getStringExtra("couponid");
        istax = intent.getStringExtra("istax");
        isInsurance = intent.getStringExtra("isInsurance");
        // Only origin and destination are displayed; every other extra goes straight into the
        // request.
        originEt.setText(origin);
        destinationEt.setText(destination);

        transporttype = intent.getIntExtra("transporttype", 0);
        ischarter = intent.getStringExtra("ischarter");

        if (transporttype == 1) {
            lpAddrEt.setHint("填写港口名称");
            downlpAddrEt.setHint("填写港口名称");
        }

        button3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveLogistic();
            }
        });
    }

    // ===物流询价方法===
    private void saveLogistic() {
        // Every parameter is gathered at call time, so the values sent are the boxes' text and the
        // BaseConst coordinates at the moment of the tap.
        try {
            RequestParams params = new RequestParams();
            // serverKey is inherited; this class never assigns it.
            params.put("serverKey", serverKey);
            params.put("origin", origin);
            params.put("destination", destination);
            params.put("goods", goods);
            params.put("goodsid", goodsid);
            params.put("quantity", quantity);
            params.put("fee", fee);
            params.put("contact", contact);
            params.put("mobile", mobile);
            params.put("goodsdate", goodsdate);
            params.put("unit", unit);
            params.put("themoney", themoney);
            params.put("couponid", couponid);
            params.put("lpAddr", lpAddrEt.getText());
            params.put("lpContact", lpContactEt.getText());
            params.put("lpPhone", lpPhoneEt.getText());
            params.put("downlpAddr", downlpAddrEt.getText());
            params.put("downlpContact", downlpContactEt.getText());
            params.put("downlpPhone", downlpPhoneEt.getText());
            params.put("istax", istax);
            params.put("isInsurance", isInsurance);
            // The int overload stores transporttype as its decimal text, so 1 is sent as "1".
            params.put("transporttype", transporttype);
            // BDX_lontitude and BDX_latitude are written by NewIndex1Activity from the
            // reverse-geocoded unloading point.
            params.put("on_longitude", BaseConst.BD_lontitude);
            params.put("on_latitude", BaseConst.BD_latitude);
            params.put("down_longitude", BaseConst.BDX_lontitude);
            params.put("down_latitude", BaseConst.BDX_latitude);
            params.put("ischarter", ischarter);

            // The request runs asynchronously, so saveLogistic returns before either callback
            // fires, and the finally block runs as soon as the request is queued, not when the
            // reply arrives.
            HttpUtil.get("saveLogisticQuoteApp.htm", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            // Shows a generic alert, then lets the parent handler do its own
                            // failure handling.
                            CommonUtil.alter("服务器异常");
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            // Only HTTP 200 is acted on; any other success code gives the user no
                            // feedback.
                            if (statusCode == 200) {
                                try {
                                    // response.get throws when a key is missing, and the catch
                                    // below turns that into an alert with the exception message.
                                    // The status is compared with equals, so only the string "Y"
                                    // matches.
                                    if (response.get("status").equals("Y")) {
                                        // A "zs" of 0 goes straight to RenwuActivity; any other
                                        // value first shows a dialog, and navigation then waits
                                        // for its button.
                                        if (FormatUtil.toInt(response.get("zs")) == 0) {
                                            CommonUtil.alter("您的询价提交完成，我们客服会尽快联系您。");
                                            startActivity(new Intent(
                                                    getApplicationContext(),
                                                    RenwuActivity.class));
                                            finish();
                                        } else {
                                            CommonUtil.alter("您的询价提交完成，我们客服会尽快联系您。");
                                            final Dialog dialogyTs1 = new Dialog(
                                                    LogisticSaveActivity.this,
                                                    R.style.MyDialogStyle);
                                            // The dialog content is sized at 320 by 275 dp, with
                                            // each value passed through DensityUtil.dip2px.
                                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                                    DensityUtil
                                                            .dip2px(320),
                                                    DensityUtil
                                                            .dip2px(275));
                                            // Inflated without a parent, so the size comes only
                                            // from lp when it is passed to setContentView.
                                            View contentView1 = LayoutInflater
                                                    .from(getBaseContext())
                                                    .inflate(R.layout.dialog_ts,
                                                            null);
                                            TextView tv_yhqtitle = (TextView) contentView1
                                                    .findViewById(R.id.tv_yhqtitle);
                                            Button btn_enter = (Button) contentView1
                                                    .findViewById(R.id.btn_enter);
                                            tv_yhqtitle.setText("恭喜您获得60元抵用券一张！");
                                            dialogyTs1.setContentView(
                                                    contentView1, lp);
                                            dialogyTs1.show();
                                            // The button dismisses the dialog before opening
                                            // RenwuActivity and closing this screen.
                                            btn_enter
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogyTs1.dismiss();
                                                            startActivity(new Intent(
                                                                    getApplicationContext(),
                                                                    RenwuActivity.class));
                                                            finish();
                                                        }
                                                    });
                                        }
                                    } else {
                                        // Any status other than "Y" shows the server's "info"
                                        // text.
                                        CommonUtil.alter(response.get("info")
                                                .toString());
                                    }
                                } catch (Exception e) {
                                    CommonUtil.alter(e.getMessage());
                                }
                            }
                        }

                    });
        } catch (Exception e) {
            // Reached only by errors thrown while building or queuing the request; the callbacks
            // catch their own errors.
            CommonUtil.alter(e.getMessage());
        } finally {
            button3.setEnabled(true);
        }
    }
}
