/*
 * Confirmation screen shown after a rating is saved. Both the back icon and the finish button just
 * close it.
 */
package com.jy.wuliu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_comment_finish)
public class CommentFinishActivity extends UcenterActivity {

	@ViewInject(R.id.bt_finish)
	private Button bt_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		tv_title.setText("评价成功");
		// 评价已保存：无论怎样离开都告诉评价页关闭
		setResult(3);
		// One listener serves both controls, so they behave the same. The caller receives the
		// result set above.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		iv_left.setOnClickListener(close);
		bt_finish.setOnClickListener(close);
	}
}
