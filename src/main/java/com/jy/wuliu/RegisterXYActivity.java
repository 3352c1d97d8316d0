/*
 * Shows the registration agreement screen, where the back icon and the agree button both just
 * finish the activity.
 */
package com.jy.wuliu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_register_xy)
public class RegisterXYActivity extends NoLoginActivity {

	@ViewInject(R.id.bt_agree)
	private Button bt_agree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills tv_title, iv_left and bt_agree, so it must run before any of them is used below.
		x.view().inject(this);
		tv_title.setText("注册协议");
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		iv_left.setOnClickListener(close);
		bt_agree.setOnClickListener(close);
	}
}
