package com.jy.wuliu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.jy.wuliu.util.ImageFactory;
import com.jy.wuliu.util.XUtilsHelper;
import com.jy.wuliu.view.MyConfirmDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_auth_id)
public class AuthIdActivity extends UcenterActivity {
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

    private MyConfirmDialog mcd = null;

    private String TEMP_IMAGE_PATH;
    private String TEMP_IMAGE_PATH1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        TEMP_IMAGE_PATH1 = new File(getCacheDir(), "temp1.png").getPath();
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
        final int k = v.getId() == R.id.sfz ? 0 : 1;
        mcd = new MyConfirmDialog(this, k == 0 ? "上传身份证人像面" : "上传身份证国徽面", "拍照上传", "本地上传");
        mcd.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()
                        + "/temp.png";
                Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri photoUri = Uri.fromFile(new File(TEMP_IMAGE_PATH));
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(getImageByCamera, 200 + k);
            }

            @Override
            public void doCancel() {
                Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                getAlbum.setType("image/*");
                startActivityForResult(getAlbum, 100 + k);
            }
        });
        mcd.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        //20x：拍照上传   10x：相册上传
        if (resultCode != RESULT_OK || (requestCode / 100 != 1 && requestCode / 100 != 2)) {
            return;
        }
        if (requestCode / 100 == 1) {
            if (data == null) {
                return;
            }
            TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), data.getData());
        }
        mcd.dismiss();
        progressDialog.setTitle("数据加载中……");
        progressDialog.show();
        //将图片压缩
        ImageFactory.compressPicture(TEMP_IMAGE_PATH, TEMP_IMAGE_PATH1);
        Map<String, String> maps = new HashMap<>();
        maps.put("fileUploadeFileName", TEMP_IMAGE_PATH1.substring(TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
        maps.put("pathType", "company");
        Map<String, File> file = new HashMap<>();
        file.put("fileUploade", new File(TEMP_IMAGE_PATH1));
        XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", maps, file,
                new XUtilsHelper.XCallBack() {
                    @Override
                    public void onResponse(String result) {
                        progressDialog.hide();
                        JSONObject res = FormatUtil.toJSONObject(result);
                        if (res == null || "n".equals(res.optString("d"))) {
                            CommonUtil.alter("图片上传失败");
                            return;
                        }
                        String url = res.optString("fileUrl");
                        ImageView img = sfz_img;
                        if (requestCode % 100 == 0) {
                            sfz_url = url;
                            relative_sfz.setVisibility(View.GONE);
                        } else {
                            sfz2_url = url;
                            img = sfz2_img;
                            relative_sfz2.setVisibility(View.GONE);
                        }
                        img.setVisibility(View.VISIBLE);
                        Picasso.with(getBaseContext()).load(CommonUtil.getStrings(R.string.img_url) + url)
                                .into(img);
                    }
                });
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
        progressDialog.show();
        HttpUtil.get("saveAuthPerson.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CommonUtil.alter("服务器响应异常！");
                progressDialog.hide();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                progressDialog.hide();
                try {
                    if (response.get("d").equals("Y")) {
                        CommonUtil.alter("提交成功，请等待审核");
                        setResult(2);
                        finish();
                    } else {
                        CommonUtil.alter(FormatUtil.toString(response.get("msg")));
                    }
                } catch (JSONException e) {
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }
}
