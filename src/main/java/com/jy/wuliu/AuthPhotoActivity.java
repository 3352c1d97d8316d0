/*
 * Shared base for verification screens that need document photos. pickPhoto offers camera or
 * gallery and starts the chosen app with a request code that holds both the source and the slot k.
 * onActivityResult decodes that code, compresses the picture and uploads it. On success it asks
 * the subclass, through photoUploaded, for the ImageView to show the picture in. mcd and
 * TEMP_IMAGE_PATH are shared between the two methods, so pickPhoto must run before a result
 * arrives. submitAuth sends a subclass's form and closes the screen with the given code when the
 * server accepts it.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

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

/**
 * 实名认证的证件照：拍照或本地上传，压缩后上传，显示在页面返回的图片上；提交认证资料
 */
public abstract class AuthPhotoActivity extends UcenterActivity {
    private MyConfirmDialog mcd = null;

    /**
     * Holds the source image path. It is set to the camera's output file before capture, or
     * replaced by the gallery file's path when that result arrives.
     */
    private String TEMP_IMAGE_PATH;

    /** 第 k 张照片已上传，url 为其 fileUrl；返回显示它的图片 */
    protected abstract ImageView photoUploaded(int k, String url);

    protected void pickPhoto(String title, final int k) {
        mcd = new MyConfirmDialog(this, title, "拍照上传", "本地上传");
        mcd.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()
                        + "/temp.png";
                Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri photoUri = Uri.fromFile(new File(TEMP_IMAGE_PATH));
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Camera requests use 200 + k, so slot 1 gives 201. The picture is written to
                // TEMP_IMAGE_PATH rather than returned in the Intent.
                startActivityForResult(getImageByCamera, 200 + k);
            }

            @Override
            public void doCancel() {
                Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                getAlbum.setType("image/*");
                // Gallery requests use 100 + k, so slot 0 gives 100. The chosen file comes back as
                // a Uri in data.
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
            // Only the gallery result needs its Uri turned into a path, because the camera result
            // already wrote to TEMP_IMAGE_PATH.
            TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), data.getData());
        }
        mcd.dismiss();
        progressDialog.setTitle("数据加载中……");
        progressDialog.show();
        //将图片压缩
        String compressed = new File(getCacheDir(), "temp1.png").getPath();
        ImageFactory.compressPicture(TEMP_IMAGE_PATH, compressed);
        Map<String, String> maps = new HashMap<>();
        maps.put("fileUploadeFileName", compressed.substring(compressed.lastIndexOf("/") + 1));
        maps.put("pathType", "company");
        Map<String, File> file = new HashMap<>();
        file.put("fileUploade", new File(compressed));
        XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", maps, file,
                new XUtilsHelper.XCallBack() {
                    @Override
                    public void onResponse(String result) {
                        progressDialog.hide();
                        JSONObject res = FormatUtil.toJSONObject(result);
                        // A body that does not parse, or d equal to n, counts as failure. The slot
                        // then keeps its placeholder and no URL is stored.
                        if (res == null || "n".equals(res.optString("d"))) {
                            CommonUtil.alter("图片上传失败");
                            return;
                        }
                        String url = res.optString("fileUrl");
                        // requestCode % 100 recovers the slot, so 201 gives 1. The subclass stores
                        // fileUrl as returned, and the img_url string resource is added in front
                        // only to load the picture.
                        ImageView img = photoUploaded(requestCode % 100, url);
                        img.setVisibility(View.VISIBLE);
                        Picasso.with(getBaseContext()).load(CommonUtil.getStrings(R.string.img_url) + url)
                                .into(img);
                    }
                });
    }

    /** 提交认证资料，成功后以 code 关闭页面 */
    protected void submitAuth(String url, RequestParams params, final int code) {
        progressDialog.show();
        HttpUtil.get(url, params, new JsonHttpResponseHandler() {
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
                    // Unlike the upload check, success here needs d to equal Y exactly. Otherwise
                    // the server's msg is shown and the screen stays open.
                    if (response.get("d").equals("Y")) {
                        CommonUtil.alter("提交成功，请等待审核");
                        setResult(code);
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
