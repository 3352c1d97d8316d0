/*
 * Shows an article page from the site in a WebView, chosen by the flag extra. Flag 1 loads type 1
 * and flag 0 loads type 0; any other value loads type 2 for the given id. Links open inside the
 * same WebView, and onDestroy detaches, clears and destroys it.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_new_info)
public class NewInfoActivity extends NoLoginActivity {

    @ViewInject(R.id.wv_info)
    private WebView wv_info;

    /**
     * Values from the launching intent; flag defaults to 0 when absent, so the type 0 page loads.
     */
    String title = "";
    int flag = 0;
    String id = "";
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent  = getIntent();
        title = intent.getStringExtra("title");
        flag = intent.getIntExtra("flag",0);
        id = FormatUtil.toString(intent.getStringExtra("id"));

        tv_title.setText(title);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wv_info.getSettings().setJavaScriptEnabled(true);
        wv_info.getSettings().setUseWideViewPort(true);
        wv_info.getSettings().setLoadWithOverviewMode(true);
        wv_info.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        wv_info.getSettings().setBuiltInZoomControls(true);
        wv_info.getSettings().setDisplayZoomControls(false);
        wv_info.getSettings().setAllowFileAccess(true);
        //允许js弹出窗口
        wv_info.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //自动加载图片
        wv_info.getSettings().setLoadsImagesAutomatically(true);
        wv_info.getSettings().setDefaultTextEncodingName("utf-8");
        wv_info.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Example: NewListActivity passes flag 2 and an id, which takes the last branch and
        // appends both type=2 and the id to the address.
        if(flag==1) {
            wv_info.loadUrl(CommonUtil.getStrings(R.string.site_url)+"articledetailNL.htm?type="+1);
        }
        else if(flag==0) {
            wv_info.loadUrl(CommonUtil.getStrings(R.string.site_url)+"articledetailNL.htm?type="+0);
        }
        else {
            wv_info.loadUrl(CommonUtil.getStrings(R.string.site_url)+"articledetailNL.htm?type="+2+"&id="+id);
        }
        //如果不设置WebViewClient，请求会跳转系统浏览器
        wv_info.setWebViewClient(new WebViewClient(){

            // Loading the url here and returning true keeps navigation inside this view rather
            // than handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        wv_info.setWebChromeClient(null);
        wv_info.setWebViewClient(null);
        wv_info.getSettings().setJavaScriptEnabled(false);
        wv_info.clearCache(true);
        ((ViewGroup) wv_info.getParent()).removeView(wv_info);
        wv_info.destroy();
    }
}
