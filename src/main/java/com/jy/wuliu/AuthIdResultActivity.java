/*
 * Shows the individual verification details stored on the cached user's company object and lets
 * the user view the uploaded files or restart verification. onCreate fills in the name and ID
 * number and keeps three file URLs. Each file row is shown only when its URL is non-empty, and its
 * view link opens ImageActivity with that URL. The reset button works as in AuthFailActivity:
 * usertype "1" goes to AuthIdActivity, other types go to AuthComActivity, and result code 2 for
 * request 5 closes this screen.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jy.wuliu.util.FormatUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_auth_id_result)
public class AuthIdResultActivity extends UcenterActivity {
    @ViewInject(R.id.auth_id_result_person)
    private TextView auth_id_result_person;
    @ViewInject(R.id.auth_id_result_person_id)
    private TextView auth_id_result_person_id;
    @ViewInject(R.id.auth_id_result_sqwts)
    private RelativeLayout auth_id_result_sqwts;
    @ViewInject(R.id.auth_id_result_sfz)
    private RelativeLayout auth_id_result_sfz;
    @ViewInject(R.id.auth_id_result_sfz2)
    private RelativeLayout auth_id_result_sfz2;
    @ViewInject(R.id.auth_id_result_sqwts_dj)
    private TextView auth_id_result_sqwts_dj;
    @ViewInject(R.id.auth_id_result_sfz_dj)
    private TextView auth_id_result_sfz_dj;
    @ViewInject(R.id.auth_id_result_sfz2_dj)
    private TextView auth_id_result_sfz2_dj;

    @ViewInject(R.id.auth_reset)
    private TextView auth_reset;

    /**
     * URLs read from the company object; they stay null if reading stops early on a missing key.
     */
    private String sqwts_url;
    private String sfz_url;
    private String sfz2_url;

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
            // getString throws on the first missing key, so the fields after it stay unfilled and
            // the visibility steps are skipped, leaving the rows at their layout defaults.
            JSONObject company = (JSONObject) getUserInfo().get("company");
            auth_id_result_person.setText(company.getString("legal"));
            auth_id_result_person_id.setText(company.getString("legalIdNo"));
            sqwts_url = company.getString("attorneyfile");
            sfz_url = company.getString("legalUrl");
            sfz2_url = company.getString("legalBackUrl");
            // Each row's visibility depends only on its own URL, so any mix of the three files can
            // be shown, and a file with no URL hides its whole row.
            if (FormatUtil.isNoEmpty(sqwts_url)) {
                auth_id_result_sqwts.setVisibility(View.VISIBLE);
            } else {
                auth_id_result_sqwts.setVisibility(View.GONE);
            }
            if (FormatUtil.isNoEmpty(sfz_url)) {
                auth_id_result_sfz.setVisibility(View.VISIBLE);
            } else {
                auth_id_result_sfz.setVisibility(View.GONE);
            }
            if (FormatUtil.isNoEmpty(sfz2_url)) {
                auth_id_result_sfz2.setVisibility(View.VISIBLE);
            } else {
                auth_id_result_sfz2.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Listeners are attached after the try block, so they exist even if reading failed. Each
        // reads its URL field when tapped and may pass null to ImageActivity.
        auth_id_result_sqwts_dj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
                intent.putExtra("url", sqwts_url);
                startActivity(intent);
            }
        });
        auth_id_result_sfz_dj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
                intent.putExtra("url", sfz_url);
                startActivity(intent);
            }
        });
        auth_id_result_sfz2_dj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
                intent.putExtra("url", sfz2_url);
                startActivity(intent);
            }
        });
    }

    @Event(type = View.OnClickListener.class,
            value = R.id.auth_reset)
    private void auth_reset(View v) {
        // Same flow as AuthFailActivity's reset: a usertype other than "1", null included, opens
        // AuthComActivity.
        refreshUser();
        try {
            JSONObject user = getUserInfo();
            String usertype = FormatUtil.toString(user.get("usertype"));
            JSONObject company = (JSONObject) user.get("company");
            FormatUtil.toString(company.get("ischeck"));
            Intent intent;
            if ("1".equals(usertype)) {
                intent = new Intent(getApplicationContext(), AuthIdActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), AuthComActivity.class);
            }
            // Request code 5 pairs with the check in onActivityResult below.
            startActivityForResult(intent, 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 2 from the restarted flow closes this screen too, rather than returning to the
        // old details.
        if (requestCode == 5 && resultCode == 2) {
            finish();
        }
    }
}
