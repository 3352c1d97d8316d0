/*
 * Shows why verification failed and lets the user start it again. onCreate shows the msg field of
 * the cached user's company object. The reset button opens AuthIdActivity when usertype is "1" and
 * AuthComActivity otherwise, using request code 5. This screen closes when that activity returns
 * result code 2.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jy.wuliu.util.FormatUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_auth_fail)
public class AuthFailActivity extends UcenterActivity {
    @ViewInject(R.id.auth_fail_msg)
    private TextView auth_fail_msg;
    @ViewInject(R.id.auth_reset)
    private TextView auth_reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        tv_title.setText("实名认证");
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // A missing company or msg key raises JSONException, which is only logged, so the
            // message keeps its layout text.
            JSONObject company = (JSONObject) getUserInfo().get("company");
            auth_fail_msg.setText(company.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Event(type = View.OnClickListener.class,
            value = R.id.auth_reset)
    private void auth_reset(View v) {
        refreshUser();
        try {
            JSONObject user = getUserInfo();
            String usertype = FormatUtil.toString(user.get("usertype"));
            JSONObject company = (JSONObject) user.get("company");
            FormatUtil.toString(company.get("ischeck"));
            Intent intent;
            // Any usertype other than "1", null included, leads to AuthComActivity.
            if ("1".equals(usertype)) {
                intent = new Intent(getApplicationContext(), AuthIdActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), AuthComActivity.class);
            }
            startActivityForResult(intent, 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 2 from the restarted verification flow closes this screen as well.
        if (requestCode == 5 && resultCode == 2) {
            finish();
        }
    }
}
