/*
 * Shows the user's invitation code on a button and copies it to the clipboard when tapped.
 * onCreate reads presenter_code from the inherited user info and gets the clipboard service. The
 * xUtils @Event binding routes the button click to btn5, which puts the code on the clipboard as
 * plain text and confirms with an alert.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jy.wuliu.util.CommonUtil;

import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NewApi")
@ContentView(R.layout.activity_yqm)
public class YqmActivity extends UcenterActivity {
	@ViewInject(R.id.bt_presentercode)
	private Button bt_presentercode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		tv_title.setText("我的邀请码");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// btn5 depends on this manager, so it must be obtained before any click.
		mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		try {
			// If presenter_code is missing, getString throws, the exception is swallowed and the
			// button keeps its layout text.
			bt_presentercode.setText(getUserInfo().getString("presenter_code"));
		} catch (JSONException e) {
		}
	}

	private ClipData mClipData;
	private ClipboardManager mClipboardManager;

	@Event(value = { R.id.bt_presentercode }, type = Button.OnClickListener.class)
	@SuppressLint("NewApi")
	private void btn5(View view) {
		if (view.getId() == R.id.bt_presentercode) {
			try {
				// Re-reads the code from user info rather than the button label. It is stored with
				// the clip label "presentercode".
				mClipData = ClipData.newPlainText("presentercode",
						getUserInfo().getString("presenter_code"));
				mClipboardManager.setPrimaryClip(mClipData);
				CommonUtil.alter("邀请码已经复制成功！");
			} catch (JSONException e) {
			}

		}
	}
}
