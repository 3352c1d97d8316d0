/*
 * Shows the comments recorded for one logistics quote, fetched page by page from
 * app/getComment.json five at a time and displayed through CommentResultAdapter. A
 * PaginationScrollListener decides when to fetch more by reading isLoading, isLastPage and
 * TOTAL_PAGES. Its loadMoreItems raises currentPage before reloadData posts the request. The
 * response callback parses each entry into both mList and the adapter, refreshes TOTAL_PAGES from
 * pageCount, and moves the loading footer and the paging flags. Status and delete callbacks do
 * nothing here; tapping an image opens ImageActivity with its URL.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jy.wuliu.entity.LogisticComment;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.XUtilsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.commentresult.CommentResultAdapter;
import kankan.wheel.widget.flowtaglayout.PaginationScrollListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_comment_result)
public class CommentResultActivity extends UcenterActivity implements CommentResultAdapter.OnStatusListener {
    private CommentResultAdapter commentAdapter;
    private RecyclerView lvComment;
    /**
     * Holds every loaded entry in arrival order, so an item position from the adapter indexes the
     * same comment here.
     */
    private List<LogisticComment> mList = new ArrayList<>();
    private int item_pos = 0;
    private ProgressBar progressBar;
    /**
     * Page count reported by the server as pageCount; it is refreshed on each non-empty page and
     * handed to the scroll listener.
     */
    private int TOTAL_PAGES;
    /**
     * True from loadMoreItems until the response is handled, which keeps the scroll listener from
     * requesting the same page twice.
     */
    private boolean isLoading = false;
    /**
     * Set once currentPage reaches TOTAL_PAGES or an empty page arrives, after which the listener
     * stops asking for more.
     */
    private boolean isLastPage = false;
    private static final int PAGE_START = 1;
    /**
     * One-based page number sent as currentPage; reloadData takes the page to fetch only from this
     * field.
     */
    private int currentPage = PAGE_START;
    private int pageSize = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        tv_title.setText("我的评价");
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    public void initView() {
        lvComment = (RecyclerView) findViewById(R.id.lv_comments);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutmanager.setOrientation(OrientationHelper.VERTICAL);
        lvComment.setLayoutManager(layoutmanager);
        commentAdapter = new CommentResultAdapter(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_comment);
        commentAdapter.setOnStatusListener(this);
        lvComment.setItemAnimator(new DefaultItemAnimator());
        lvComment.setAdapter(commentAdapter);
        lvComment.addOnScrollListener(new PaginationScrollListener(layoutmanager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                // The page number is raised before the request so reloadData asks for the next
                // page.
                currentPage += 1;
                loadNextPage();
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        loadFirstPage();
    }





    /**
     * Both loaders do the same thing; only the current value of currentPage tells the first
     * request from later ones.
     */
    private void loadFirstPage() {
        progressBar.setVisibility(View.VISIBLE);
        reloadData();
    }

    private void loadNextPage() {
        progressBar.setVisibility(View.VISIBLE);
        reloadData();
    }

    @Override
    public void onSetStatusListener(int pos) {

    }


    @Override
    public void onDeleteListener(int pos, int tagPos) {

    }

    @Override
    public void onSetListener(int pos, int tagPos) {
        // Opens the full-size viewer for image tagPos of the comment at pos.
        item_pos = tagPos;
        Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
        intent.putExtra("url", mList.get(pos).getImgList().get(tagPos));
        startActivity(intent);
    }



    private void reloadData(){
        Intent intent = getIntent();
        Map<String, String> map = new HashMap<>();
        map.put("serverKey", getServerKey());
        // The quote id comes from the "logisticquoteId" extra and is sent under the key lid.
        map.put("lid", intent.getStringExtra("logisticquoteId"));
        map.put("currentPage",Integer.toString(currentPage));
        map.put("pagesize",Integer.toString(pageSize));
        XUtilsHelper.getInstance().post("app/getComment.json", map, new XUtilsHelper.XCallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject res = JSON.parseObject(result);
                    if (res.get("d").toString().equals("n")) {
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                        CommonUtil.alter(res.get("msg").toString());
                    } else if (res.get("d").equals("y")) {
                        // The page's entries arrive as a JSON array, parsed here from the string
                        // under "data".
                        JSONArray data = JSON.parseArray(res.getString("data"));
                        if(data.size() > 0){
                            List<LogisticComment> tmp = new ArrayList<>();
                            for (int i=0;i<data.size();i++) {
                                LogisticComment lc = new LogisticComment();
                                lc.setId(data.getJSONObject(i).getString("id"));
                                lc.setDrivername(data.getJSONObject(i).getString("drivername"));
                                lc.setCarno(data.getJSONObject(i).getString("carno"));
                                lc.setPhone(data.getJSONObject(i).getString("phone"));
                                lc.setGrade(data.getJSONObject(i).getInteger("grade"));
                                lc.setDriverid(data.getJSONObject(i).getString("driverid"));
                                lc.setLogisticquoteid(data.getJSONObject(i).getString("logisticquoteid"));
                                lc.setCommentcontent(data.getJSONObject(i).getString("commentcontent"));
                                // Each image object contributes only its imgurl string to the
                                // entry's image list.
                                JSONArray logisticCommentImgList = data.getJSONObject(i).getJSONArray("logisticCommentImgList");
                                ArrayList<String> dataSource = new ArrayList<String>();
                                for(int j=0; j<logisticCommentImgList.size(); j++ ) {
                                    String imgurl = logisticCommentImgList.getJSONObject(j).getString("imgurl");
                                    dataSource.add(imgurl);
                                }
                                lc.setImgList(dataSource);
                                tmp.add(lc);
                                // Each entry goes both to tmp, which the adapter receives, and to
                                // mList, which image clicks use.
                                mList.add(lc);
                            }
                            TOTAL_PAGES = res.getInteger("pageCount");
                            commentAdapter.addAll(tmp);

                            // With a pageCount of 3, page 1 adds a footer, page 2 swaps it for a
                            // new one, and page 3 removes it and sets isLastPage; with a pageCount
                            // of 1 the first page sets isLastPage without adding a footer.
                            if (currentPage == PAGE_START) {
                                if (currentPage < TOTAL_PAGES) {
                                    commentAdapter.addLoadingFooter();
                                } else {
                                    isLastPage = true;
                                }
                            } else {
                                // A later page first removes the previous footer and clears
                                // isLoading, so the listener may request again.
                                commentAdapter.removeLoadingFooter();
                                isLoading = false;
                                if (currentPage < TOTAL_PAGES) {
                                    commentAdapter.addLoadingFooter();
                                } else {
                                    isLastPage = true;
                                }
                            }
                        } else {
                            // An empty page ends paging: the footer goes away and both flags stop
                            // further requests.
                            commentAdapter.removeLoadingFooter();
                            isLoading = false;
                            isLastPage = true;
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
