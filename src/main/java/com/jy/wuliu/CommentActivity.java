/*
 * Builds a one-entry comment form for a driver taken from the JSON "drivers" extra, shows it
 * through CommentAdapter, and posts it to app/saveComment.json when submit is tapped. Adapter
 * callbacks drive the images. Adding a picture opens a dialog that chooses the camera (request
 * 200) or a content picker (request 100). onActivityResult then compresses the image, uploads it
 * and appends the returned URL to the entry at item_pos, the index shared between the callback and
 * the asynchronous upload. A successful save opens CommentFinishActivity with request 3, and a
 * result of 3 from it makes this screen return 4 and finish.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jy.wuliu.entity.LogisticComment;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.ImageFactory;
import com.jy.wuliu.util.XUtilsHelper;
import com.jy.wuliu.view.MyConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.adapters.CommentAdapter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_comment)
public class CommentActivity extends UcenterActivity implements CommentAdapter.OnStatusListener {
    private CommentAdapter commentAdapter;
    private MyConfirmDialog mcd = null;
    /**
     * Fixed target of the compressed image; every upload overwrites this file, and its name
     * (temp1.png) is sent as fileUploadeFileName.
     */
    private String TEMP_IMAGE_PATH1 = Environment.getExternalStorageDirectory().getPath() + "/temp1.png";
    @ViewInject(R.id.tv_comment_submit)
    private TextView tv_comment_submit;
    private List<String> selectList = new ArrayList<>();
    /**
     * Source image path: set to temp.png before a camera capture, or resolved from the picked Uri,
     * then read by onActivityResult.
     */
    private String TEMP_IMAGE_PATH;
    /**
     * Entries shown by the adapter; initView adds exactly one, and submit reads only index 0.
     */
    private ArrayList<LogisticComment> mList = new ArrayList<>();
    /**
     * Index of the entry the next uploaded image is attached to; the upload callback reads it
     * after the request returns.
     */
    private int item_pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        tv_title.setText("发表评价");
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        initListen();
    }

    /**
     * Requires the extras "drivers" (a JSON object with id, contact, busno and phone),
     * "logisticquoteId" and "isComment"; isComment must be present because equals is called on it.
     */
    public void initView() {
        RecyclerView lvComment = (RecyclerView) findViewById(R.id.lv_comments);
        tv_comment_submit = (TextView) findViewById(R.id.tv_comment_submit);
        Intent intent = getIntent();
        String drivers = intent.getStringExtra("drivers");
        JSONObject jsonObject = JSON.parseObject(drivers);
        String logisticquoteId = intent.getStringExtra("logisticquoteId");
        LogisticComment lc = new LogisticComment();
        // The JSON keys map onto differently named fields: contact becomes drivername and busno
        // becomes carno.
        lc.setDriverid(jsonObject.getString("id"));
        lc.setDrivername(jsonObject.getString("contact"));
        lc.setCarno(jsonObject.getString("busno"));
        lc.setPhone(jsonObject.getString("phone"));
        // Starts with an empty mutable list so upload results can be appended to it in place.
        lc.setImgList(new ArrayList<String>());
        lc.setLogisticquoteid(logisticquoteId);
        mList.add(lc);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        layoutmanager.setOrientation(OrientationHelper.VERTICAL);
        lvComment.setLayoutManager(layoutmanager);
        commentAdapter = new CommentAdapter(mList, CommentActivity.this);
        commentAdapter.setOnStatusListener(this);
        lvComment.setAdapter(commentAdapter);
        // When isComment is "1" the submit button is hidden, so the form can be viewed but not
        // posted.
        if(intent.getStringExtra("isComment").equals("1")){
            tv_comment_submit.setVisibility(View.GONE);
        }
    }

    private void initListen() {
        tv_comment_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogisticComment commentsInfo = commentAdapter.getList().get(0);
                // A null grade means no rating was chosen, so the user is alerted and nothing is
                // sent.
                if (commentsInfo.getGrade() == null) {
                    CommonUtil.alter("请选择满意程度");
                } else {
                    Map<String, String> maps = new HashMap<>();
                    maps.put("serverKey", getServerKey());
                    maps.put("logisticquoteid", commentsInfo.getLogisticquoteid());
                    maps.put("carno", commentsInfo.getCarno());
                    maps.put("driverid", commentsInfo.getDriverid());
                    maps.put("drivername", commentsInfo.getDrivername());
                    maps.put("phone", commentsInfo.getPhone());
                    maps.put("commentcontent", commentsInfo.getCommentcontent());
                    maps.put("id", commentsInfo.getId());
                    // The grade goes out as a decimal string, and the images as one JSON array
                    // string, e.g. ["u1","u2"].
                    maps.put("grade", Integer.toString(commentsInfo.getGrade()));
                    maps.put("imgs",JSONArray.toJSONString(commentsInfo.getImgList()));
                    XUtilsHelper.getInstance().post("app/saveComment.json", maps, new XUtilsHelper.XCallBack() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onResponse(String result) {
                            progressDialog.hide();
                            try {
                                JSONObject res = JSON.parseObject(result);
                                // A "d" of "n" shows the server message; a "d" of "y" stores the
                                // renewed serverKey and opens the finish screen with request code
                                // 3.
                                if (res.get("d").toString().equals("n")) {
                                    CommonUtil.alter(res.get("msg").toString());
                                } else if (res.get("d").equals("y")) {
                                    setServerKey(res.get("serverKey").toString());
                                    Intent intent = new Intent(getApplicationContext(), CommentFinishActivity.class);
                                    startActivityForResult(intent,3);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onSetStatusListener(int pos) {
        // The dialog opens before item_pos is updated, so addPicture compares pos with the
        // previously used entry.
        addPicture(pos);
        item_pos = pos;
    }

    private void addPicture(int pos) {
        if (item_pos != pos) {
            // Switching to a different entry starts a fresh selectList.
            selectList = new ArrayList<>();
        }
        uploadImg();
    }

    @Override
    public void onDeleteListener(int pos, int tagPos) {
        LogisticComment commentsInfo = mList.get(pos);
        List<String> commentImgs = commentsInfo.getImgList();
        // remove(int) drops the URL by index, so tagPos is a position in the entry's image list.
        commentImgs.remove(tagPos);
        commentsInfo.setImgList(commentImgs);
        mList.set(pos, commentsInfo);
        commentAdapter.notifyItemChanged(pos);
    }

    @Override
    public void onSetListener(int pos, int tagPos) {
        item_pos = tagPos;
        Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
        intent.putExtra("url", mList.get(pos).getImgList().get(tagPos));
        startActivity(intent);
    }

    /**
     * The dialog's confirm button takes a photo and its cancel button picks a local file; the
     * method always returns false.
     */
    private boolean uploadImg() {
        mcd = new MyConfirmDialog(this, "上传图片", "拍照上传", "本地上传");
        mcd.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {

            @Override
            public void doConfirm() {
                TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/temp.png";
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri photoUri = Uri.fromFile(new File(TEMP_IMAGE_PATH));
                // The camera writes the full image to temp.png through EXTRA_OUTPUT, so the result
                // intent's data is not needed for request 200.
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent1, 200);
            }

            @Override
            public void doCancel() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, 100);
            }

        });
        mcd.show();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For either request code the dialog is dismissed and a progress dialog shown; the shared
        // code below then compresses and uploads TEMP_IMAGE_PATH.
        if (resultCode == RESULT_OK) {
            if ((requestCode == 100) && (data != null)) {
                progressDialog.setTitle("数据加载中……");
                progressDialog.show();
                mcd.dismiss();
                Uri uri = data.getData();
                // Resolves the picked content Uri to a file path so it can be compressed like a
                // camera image.
                TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);
            } else if (requestCode == 200) {
                progressDialog.setTitle("数据加载中……");
                progressDialog.show();
                mcd.dismiss();
            }
            ImageFactory.compressPicture(TEMP_IMAGE_PATH, TEMP_IMAGE_PATH1);
            Map<String, String> maps = new HashMap<>();
            // Keeps the text after the last slash, e.g. ".../temp1.png" gives "temp1.png".
            maps.put("fileUploadeFileName", TEMP_IMAGE_PATH1.substring(TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
            maps.put("pathType", "company");
            Map<String, File> file = new HashMap<>();
            file.put("fileUploade", new File(TEMP_IMAGE_PATH1));
            XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", maps, file, new XUtilsHelper.XCallBack() {

                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject res = JSON.parseObject(result);
                        if (res != null) {
                            // Only "d" equal to "n" counts as failure; any other value is treated
                            // as success, and its fileUrl is appended to the entry at item_pos.
                            if (res.get("d").equals("n")) {
                                progressDialog.hide();
                                CommonUtil.alter("图片上传失败");
                            } else {
                                LogisticComment commentsInfo = mList.get(item_pos);
                                commentsInfo.getImgList().add(res.getString("fileUrl"));
                                mList.set(item_pos,commentsInfo);
                                // Redraws only the row whose image list changed.
                                commentAdapter.notifyItemChanged(item_pos);
                                progressDialog.hide();
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors or missing fields also end here, hiding the progress dialog
                        // and showing the upload-failed alert.
                        progressDialog.hide();
                        CommonUtil.alter("图片上传失败");
                        e.printStackTrace();
                    }
                }
            });

        } else if(requestCode == 3 && resultCode == 3){
            // The finish screen returned 3, so this screen reports 4 to its caller and closes.
            setResult(4);
            finish();
        }
    }

}
