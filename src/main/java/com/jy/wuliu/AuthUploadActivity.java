/*
 * Final step of company verification. The user uploads one authorization letter photo as slot 0.
 * submit joins its URL with the values that earlier screens put into this screen's Intent and
 * sends them all to saveAuthCompany.json. On success AuthPhotoActivity closes the screen with
 * result 4.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;
import com.loopj.android.http.RequestParams;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_auth_upload)
public class AuthUploadActivity extends AuthPhotoActivity {
    @ViewInject(R.id.sqwts_img)
    private ImageView sqwts_img;
    @ViewInject(R.id.relative_sqwts)
    private RelativeLayout relative_sqwts;
    @ViewInject(R.id.bt_submit)
    private Button bt_submit;

    private String sqwts_url;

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
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = R.id.sqwts)
    private void upload(View v) {
        // Slot 0 produces request code 100 or 200, which AuthPhotoActivity decodes back to 0.
        pickPhoto("上传授权委托书", 0);
    }

    @Override
    protected ImageView photoUploaded(int k, String url) {
        sqwts_url = url;
        relative_sqwts.setVisibility(View.GONE);
        return sqwts_img;
    }

    private void submit() {
        // Only the letter is checked. The other fields are forwarded from the Intent extras with
        // no validation on this screen.
        if (!FormatUtil.isNoEmpty(sqwts_url)) {
            CommonUtil.alter("请上传授权委托书");
            return;
        }
        Intent intent = getIntent();
        RequestParams params = new RequestParams();
        params.put("serverKey", getServerKey());
        // The extra keys differ from the server keys. The person extra is sent as legal, and
        // person_id is sent as legalIdNo.
        params.put("comp", FormatUtil.toString(intent.getStringExtra("comp")));
        params.put("legal", FormatUtil.toString(intent.getStringExtra("person")));
        params.put("legalIdNo", FormatUtil.toString(intent.getStringExtra("person_id")));
        params.put("businesslicense", FormatUtil.toString(intent.getStringExtra("yyzz_url")));
        params.put("legalUrl", FormatUtil.toString(intent.getStringExtra("frsfz_url")));
        params.put("legalBackUrl", FormatUtil.toString(intent.getStringExtra("frsfz2_url")));
        params.put("organizationFile", FormatUtil.toString(intent.getStringExtra("zzjgdmz_url")));
        params.put("contractFile", FormatUtil.toString(intent.getStringExtra("swdjz_url")));
        params.put("attorneyfile", sqwts_url);
        submitAuth("saveAuthCompany.json", params, 4);
    }
}
