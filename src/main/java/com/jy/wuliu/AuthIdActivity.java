/*
 * Handles personal real-name verification. The user types a name and an ID number and uploads two
 * ID card photos through the photo flow inherited from AuthPhotoActivity, with the front side as
 * slot 0 and the back side as slot 1. Each finished upload arrives in photoUploaded, which keeps
 * the returned URL and gives back the view to show it in. submit checks the four values in order
 * and sends them to saveAuthPerson.json, and a success answer closes the screen with result 2.
 */
package com.jy.wuliu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;
import com.loopj.android.http.RequestParams;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_auth_id)
public class AuthIdActivity extends AuthPhotoActivity {
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_idno)
    private EditText et_idno;
    @ViewInject(R.id.sfz_img)
    private ImageView sfz_img;
    @ViewInject(R.id.relative_sfz)
    private RelativeLayout relative_sfz;
    @ViewInject(R.id.sfz2_img)
    private ImageView sfz2_img;
    @ViewInject(R.id.relative_sfz2)
    private RelativeLayout relative_sfz2;
    @ViewInject(R.id.bt_submit)
    private Button bt_submit;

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
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    //0：人像面 1：国徽面
    @Event(type = View.OnClickListener.class, value = {R.id.sfz, R.id.sfz2})
    private void upload(View v) {
        // One handler serves both upload areas and the clicked view id picks the slot. R.id.sfz
        // gives 0 and any other id gives 1, and pickPhoto then adds that slot to its request code.
        int k = v.getId() == R.id.sfz ? 0 : 1;
        pickPhoto(k == 0 ? "上传身份证人像面" : "上传身份证国徽面", k);
    }

    @Override
    protected ImageView photoUploaded(int k, String url) {
        // Slot 0 is the front photo and any other slot is treated as the back. Hiding the
        // placeholder layout makes room for the returned image, which the caller then makes
        // visible.
        if (k == 0) {
            sfz_url = url;
            relative_sfz.setVisibility(View.GONE);
            return sfz_img;
        }
        sfz2_url = url;
        relative_sfz2.setVisibility(View.GONE);
        return sfz2_img;
    }

    private void submit() {
        String name = FormatUtil.toString(et_name.getText()).trim();
        String idNo = FormatUtil.toString(et_idno.getText()).trim();
        if (name.equals("")) {
            CommonUtil.alter("请输入真实姓名");
            return;
        }
        if (idNo.length() != 15 && idNo.length() != 18) {
            CommonUtil.alter("请输入正确的身份证号");
            return;
        }
        // Both URLs are set only in photoUploaded, which runs only after the server accepts an
        // upload. These checks therefore require both photos to have been uploaded.
        if (!FormatUtil.isNoEmpty(sfz_url)) {
            CommonUtil.alter("请上传身份证人像面");
            return;
        }
        if (!FormatUtil.isNoEmpty(sfz2_url)) {
            CommonUtil.alter("请上传身份证国徽面");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("serverKey", getServerKey());
        params.put("legal", name);
        params.put("legalIdNo", idNo);
        params.put("legalUrl", sfz_url);
        params.put("legalBackUrl", sfz2_url);
        submitAuth("saveAuthPerson.json", params, 2);
    }
}
