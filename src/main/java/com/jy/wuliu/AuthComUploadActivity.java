/*
 * Collects up to five document images for a company verification step, uploads each one as soon as
 * it is chosen, and passes the returned server paths on to AuthUploadActivity. Touching a slot
 * opens a two-button dialog. The confirm button starts the camera with request code 200 plus the
 * slot index, and the cancel button opens the image picker with 100 plus that index; indices run
 * from 0 for yyzz to 4 for zzjgdmz. onActivityResult uses the hundreds digit to find the image
 * file, compresses it into one fixed cache file and uploads it. It then uses the code modulo 100
 * to choose which URL field, preview and placeholder to update. Only yyzz must be uploaded before
 * the next button moves on.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.ImageFactory;
import com.jy.wuliu.util.XUtilsHelper;
import com.jy.wuliu.view.MyConfirmDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_auth_com_upload)
public class AuthComUploadActivity extends UcenterActivity {
    /**
     * Placeholder layouts, one per slot, hidden once that slot's upload succeeds so the preview
     * image shows in their place.
     */
    @ViewInject(R.id.relative_yyzz)
    private RelativeLayout relative_yyzz;
    @ViewInject(R.id.relative_frsfz)
    private RelativeLayout relative_frsfz;
    @ViewInject(R.id.relative_frsfz2)
    private RelativeLayout relative_frsfz2;
    @ViewInject(R.id.relative_swdjz)
    private RelativeLayout relative_swdjz;
    @ViewInject(R.id.relative_zzjgdmz)
    private RelativeLayout relative_zzjgdmz;
    @ViewInject(R.id.yyzz)
    private RelativeLayout yyzz;
    @ViewInject(R.id.yyzz_img)
    private ImageView yyzz_img;
    @ViewInject(R.id.frsfz)
    private RelativeLayout frsfz;
    @ViewInject(R.id.frsfz_img)
    private ImageView frsfz_img;
    @ViewInject(R.id.frsfz2)
    private RelativeLayout frsfz2;
    @ViewInject(R.id.frsfz2_img)
    private ImageView frsfz2_img;
    @ViewInject(R.id.swdjz)
    private RelativeLayout swdjz;
    @ViewInject(R.id.swdjz_img)
    private ImageView swdjz_img;
    @ViewInject(R.id.zzjgdmz)
    private RelativeLayout zzjgdmz;
    @ViewInject(R.id.zzjgdmz_img)
    private ImageView zzjgdmz_img;
    /**
     * Its background turns blue once yyzz_url is set and grey otherwise; the click check in
     * onCreate is what actually blocks moving on.
     */
    @ViewInject(R.id.au_com_next2)
    private TextView next;

    /**
     * Values from the starting intent, passed unchanged to AuthUploadActivity; any of them may be
     * null.
     */
    private String comp;
    private String person;
    private String person_id;

    /**
     * Server-relative file paths from the upload response, one per slot; null until that slot
     * uploads, and overwritten if the slot is uploaded again.
     */
    private String yyzz_url;
    private String frsfz_url;
    private String frsfz2_url;
    private String swdjz_url;
    private String zzjgdmz_url;

    /**
     * Most recently shown choice dialog; onActivityResult dismisses it, and the touch handlers set
     * it before starting the camera or picker.
     */
    private MyConfirmDialog mcd = null;

    /**
     * Source image for compression: either the camera's output file or the path resolved from a
     * picked image's URI. All slots share it, so it holds whichever source was set last.
     */
    private String TEMP_IMAGE_PATH;
    /**
     * Fixed cache file that receives the compressed copy; every upload overwrites it, and the part
     * of its path after the last slash, temp1.png, is sent as the upload file name.
     */
    private String TEMP_IMAGE_PATH1;

    /**
     * Reads the pass-through values and wires the back icon and the next button; the slot touch
     * handlers are bound by injection instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout from @ContentView and binds the @ViewInject fields and @Event handlers;
        // the views used below are null until this runs.
        x.view().inject(this);

        // Built from getCacheDir, so the compressed copy lives in the app's cache directory, not
        // on external storage.
        TEMP_IMAGE_PATH1 = new File(getCacheDir(), "temp1.png").getPath();

        tv_title.setText("实名认证");
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        comp = intent.getStringExtra("comp");
        person = intent.getStringExtra("person");
        person_id = intent.getStringExtra("person_id");

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only yyzz is required; URLs for the other four slots are put into the intent
                // even when still null.
                if (FormatUtil.isNoEmpty(yyzz_url)) {
                    Intent intent = new Intent(getApplicationContext(), AuthUploadActivity.class);
                    intent.putExtra("comp", comp);
                    intent.putExtra("person", person);
                    intent.putExtra("person_id", person_id);
                    intent.putExtra("yyzz_url", yyzz_url);
                    intent.putExtra("frsfz_url", frsfz_url);
                    intent.putExtra("frsfz2_url", frsfz2_url);
                    intent.putExtra("swdjz_url", swdjz_url);
                    intent.putExtra("zzjgdmz_url", zzjgdmz_url);
                    // Request code 3 pairs with the branch at the end of onActivityResult, which
                    // closes this screen when AuthUploadActivity returns result code 4.
                    startActivityForResult(intent, 3);
                }else {
                    CommonUtil.alter("请上传营业执照");
                }
            }
        });
    }

    /**
     * Every event other than ACTION_UP returns true, ACTION_DOWN included, which keeps the touch
     * stream coming so the ACTION_UP arrives. On ACTION_UP it shows the choice dialog and returns
     * false. Confirm starts the camera with code 200, writing to temp.png on external storage;
     * cancel opens the picker with code 100.
     */
    @Event(type = View.OnTouchListener.class,
            value = R.id.yyzz)
    private boolean uploadYyzz(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mcd = new MyConfirmDialog(this, "上传营业执照", "拍照上传", "本地上传");
            mcd.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {

                    // Set here, not in onCreate, so a camera capture replaces any picked-image
                    // path left over from an earlier slot.
                    TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()
                            + "/temp.png";
                    Intent getImageByCamera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the image to this file, which is why the
                    // 20x branch of onActivityResult reads the file path rather than the returned
                    // intent.
                    Uri photoUri = Uri.fromFile(new File(TEMP_IMAGE_PATH));
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(getImageByCamera, 200);
                }

                @Override
                public void doCancel() {

                    // ACTION_GET_CONTENT with CATEGORY_OPENABLE returns a content URI that
                    // onActivityResult converts into a file path.
                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                    getAlbum.setType("image/*");
                    startActivityForResult(getAlbum, 100);
                }
            });
            mcd.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same flow as uploadYyzz for slot index 1: camera code 201, picker code 101.
     */
    @Event(type = View.OnTouchListener.class,
            value = R.id.frsfz)
    private boolean uploadFrsfz(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mcd = new MyConfirmDialog(this, "上传身份证人像面", "拍照上传", "本地上传");
            mcd.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {

                    TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()
                            + "/temp.png";
                    Intent getImageByCamera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoUri = Uri.fromFile(new File(TEMP_IMAGE_PATH));
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(getImageByCamera, 201);
                }

                @Override
                public void doCancel() {

                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                    getAlbum.setType("image/*");
                    startActivityForResult(getAlbum, 101);
                }
            });
            mcd.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same flow as uploadYyzz for slot index 2: camera code 202, picker code 102.
     */
    @Event(type = View.OnTouchListener.class,
            value = R.id.frsfz2)
    private boolean uploadFrsfz2(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mcd = new MyConfirmDialog(this, "上传身份证国徽面", "拍照上传", "本地上传");
            mcd.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {

                    TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()
                            + "/temp.png";
                    Intent getImageByCamera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoUri = Uri.fromFile(new File(TEMP_IMAGE_PATH));
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(getImageByCamera, 202);
                }

                @Override
                public void doCancel() {

                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                    getAlbum.setType("image/*");
                    startActivityForResult(getAlbum, 102);
                }
            });
            mcd.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same flow as uploadYyzz for slot index 3: camera code 203, picker code 103.
     */
    @Event(type = View.OnTouchListener.class,
            value = R.id.swdjz)
    private boolean uploadswdjz(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mcd = new MyConfirmDialog(this, "上传税务登记证", "拍照上传", "本地上传");
            mcd.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {

                    TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()
                            + "/temp.png";
                    Intent getImageByCamera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoUri = Uri.fromFile(new File(TEMP_IMAGE_PATH));
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(getImageByCamera, 203);
                }

                @Override
                public void doCancel() {

                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                    getAlbum.setType("image/*");
                    startActivityForResult(getAlbum, 103);
                }
            });
            mcd.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same flow as uploadYyzz for slot index 4: camera code 204, picker code 104.
     */
    @Event(type = View.OnTouchListener.class,
            value = R.id.zzjgdmz)
    private boolean uploadzzjgdmz(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mcd = new MyConfirmDialog(this, "上传组织机构代码证", "拍照上传", "本地上传");
            mcd.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {

                    TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()
                            + "/temp.png";
                    Intent getImageByCamera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoUri = Uri.fromFile(new File(TEMP_IMAGE_PATH));
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(getImageByCamera, 204);
                }

                @Override
                public void doCancel() {

                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                    getAlbum.setType("image/*");
                    startActivityForResult(getAlbum, 104);
                }
            });
            mcd.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * A non-OK result, such as a cancelled camera, skips the whole upload path; the only other
     * case handled is the return from AuthUploadActivity.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        //20x：拍照上传   10x：相册上传
        if (resultCode == RESULT_OK) {
            // Integer division picks the source: 103 / 10 = 10 means the picker, 203 / 10 = 20
            // means the camera. The picker branch also needs a result intent to read the URI from.
            if (requestCode / 10 == 10 && data != null) {
                progressDialog.setTitle("数据加载中……");
                progressDialog.show();
                mcd.dismiss();
                Uri uri = data.getData();
                // Replaces the shared source path with the picked image's file path before
                // compression reads it.
                TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);
            } else if (requestCode / 10 == 20) {
                progressDialog.setTitle("数据加载中……");
                progressDialog.show();
                mcd.dismiss();
            }
            //将图片压缩
            ImageFactory.compressPicture(TEMP_IMAGE_PATH, TEMP_IMAGE_PATH1);
            // The compressed file must exist before the upload reads it. The form fields carry its
            // file name and the fixed pathType value, and the file itself goes under fileUploade.
            Map<String, String> maps = new HashMap<>();
            maps.put("fileUploadeFileName", TEMP_IMAGE_PATH1.substring(TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
            maps.put("pathType", "company");
            Map<String, File> file = new HashMap<>();
            file.put("fileUploade", new File(TEMP_IMAGE_PATH1));
            // The callback runs later; requestCode is final so the anonymous class can still use
            // it to pick the slot.
            XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", maps, file,
                    new XUtilsHelper.XCallBack() {
                        @Override
                        public void onResponse(String result) {
                            // Hidden before parsing, so the progress dialog closes on every
                            // response, including failed or unparsable ones.
                            progressDialog.hide();
                            try {
                                JSONObject res = FormatUtil.toJSONObject(result);
                                if (res != null) {
                                    // A "d" value of "n" means the upload was refused. Any other
                                    // value counts as success and needs a fileUrl; if "d" or
                                    // fileUrl is missing, the JSON call throws and the catch shows
                                    // the failure alert.
                                    if (res.get("d").equals("n")) {
                                        CommonUtil.alter("图片上传失败");
                                    } else {
                                        // The last two digits give the slot whatever the source:
                                        // 203 % 100 = 3 and 103 % 100 = 3 both update swdjz.
                                        if (requestCode % 100 == 0) {
                                            yyzz_url = res.getString("fileUrl");
                                            yyzz_img.setVisibility(View.VISIBLE);
                                            // The stored URL is relative; the preview prepends the
                                            // img_url string resource before loading.
                                            Picasso.with(getBaseContext()).load(CommonUtil.getStrings(R.string.img_url) + res.getString("fileUrl"))
                                                    .into(yyzz_img);
                                            relative_yyzz.setVisibility(View.GONE);
                                        } else if (requestCode % 100 == 1) {
                                            frsfz_url = res.getString("fileUrl");
                                            frsfz_img.setVisibility(View.VISIBLE);
                                            Picasso.with(getBaseContext()).load(CommonUtil.getStrings(R.string.img_url) + res.getString("fileUrl"))
                                                    .into(frsfz_img);
                                            relative_frsfz.setVisibility(View.GONE);
                                        } else if (requestCode % 100 == 2) {
                                            frsfz2_url = res.getString("fileUrl");
                                            frsfz2_img.setVisibility(View.VISIBLE);
                                            Picasso.with(getBaseContext()).load(CommonUtil.getStrings(R.string.img_url) + res.getString("fileUrl"))
                                                    .into(frsfz2_img);
                                            relative_frsfz2.setVisibility(View.GONE);
                                        } else if (requestCode % 100 == 3) {
                                            swdjz_url = res.getString("fileUrl");
                                            swdjz_img.setVisibility(View.VISIBLE);
                                            Picasso.with(getBaseContext()).load(CommonUtil.getStrings(R.string.img_url) + res.getString("fileUrl"))
                                                    .into(swdjz_img);
                                            relative_swdjz.setVisibility(View.GONE);
                                        } else if (requestCode % 100 == 4) {
                                            zzjgdmz_url = res.getString("fileUrl");
                                            zzjgdmz_img.setVisibility(View.VISIBLE);
                                            Picasso.with(getBaseContext()).load(CommonUtil.getStrings(R.string.img_url) + res.getString("fileUrl"))
                                                    .into(zzjgdmz_img);
                                            relative_zzjgdmz.setVisibility(View.GONE);
                                        }
                                    }
                                    // Recomputed after every parsed response, so the button colour
                                    // always follows whether yyzz has a URL.
                                    if (FormatUtil.isNoEmpty(yyzz_url)) {
                                        next.setBackgroundResource(R.color.shape_corner_blue);
                                    } else {
                                        next.setBackgroundResource(R.color.shape_corner_grey);
                                    }
                                }
                            } catch (Exception e) {
                                CommonUtil.alter("图片上传失败");
                            }
                        }
                    });

        } else if (requestCode == 3 && resultCode == 4) {
            // Passes result 3 back to the screen that started this one and closes.
            setResult(3);
            finish();
        }

    }


}
