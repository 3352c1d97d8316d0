package com.jy.wuliu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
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

@ContentView(R.layout.activity_auth_upload)
public class AuthUploadActivity extends UcenterActivity {
    @ViewInject(R.id.sqwts_img)
    private ImageView sqwts_img;
    @ViewInject(R.id.relative_sqwts)
    private RelativeLayout relative_sqwts;
    @ViewInject(R.id.bt_submit)
    private Button bt_submit;

    private String sqwts_url;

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

    @Event(type = View.OnClickListener.class, value = R.id.sqwts)
    private void upload(View v) {
        mcd = new MyConfirmDialog(this, "上传授权委托书", "拍照上传", "本地上传");
        mcd.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()
                        + "/temp.png";
                Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri photoUri = Uri.fromFile(new File(TEMP_IMAGE_PATH));
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(getImageByCamera, 200);
            }

            @Override
            public void doCancel() {
                Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                getAlbum.setType("image/*");
                startActivityForResult(getAlbum, 100);
            }
        });
        mcd.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //200：拍照上传   100：相册上传
        if (resultCode != RESULT_OK || (requestCode != 100 && requestCode != 200)) {
            return;
        }
        if (requestCode == 100) {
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
                        sqwts_url = res.optString("fileUrl");
                        relative_sqwts.setVisibility(View.GONE);
                        sqwts_img.setVisibility(View.VISIBLE);
                        Picasso.with(getBaseContext()).load(CommonUtil.getStrings(R.string.img_url) + sqwts_url)
                                .into(sqwts_img);
                    }
                });
    }

    private void submit() {
        if (!FormatUtil.isNoEmpty(sqwts_url)) {
            CommonUtil.alter("请上传授权委托书");
            return;
        }
        Intent intent = getIntent();
        RequestParams params = new RequestParams();
        params.put("serverKey", getServerKey());
        params.put("comp", FormatUtil.toString(intent.getStringExtra("comp")));
        params.put("legal", FormatUtil.toString(intent.getStringExtra("person")));
        params.put("legalIdNo", FormatUtil.toString(intent.getStringExtra("person_id")));
        params.put("businesslicense", FormatUtil.toString(intent.getStringExtra("yyzz_url")));
        params.put("legalUrl", FormatUtil.toString(intent.getStringExtra("frsfz_url")));
        params.put("legalBackUrl", FormatUtil.toString(intent.getStringExtra("frsfz2_url")));
        params.put("organizationFile", FormatUtil.toString(intent.getStringExtra("zzjgdmz_url")));
        params.put("contractFile", FormatUtil.toString(intent.getStringExtra("swdjz_url")));
        params.put("attorneyfile", sqwts_url);
        progressDialog.show();
        HttpUtil.get("saveAuthCompany.json", params, new JsonHttpResponseHandler() {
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
                        setResult(4);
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
