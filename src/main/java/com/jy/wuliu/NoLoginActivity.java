/*
 * Parent for screens used without login; holds title-bar views that xUtils fills once a subclass
 * injects itself.
 */
package com.jy.wuliu;

import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.view.annotation.ViewInject;

/**
 * 不需要登录的页面（注册、资讯），serverKey 由 BaseActivity 读出
 */
public class NoLoginActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	public TextView tv_title;
	@ViewInject(R.id.iv_left)
	public ImageView iv_left;
}
