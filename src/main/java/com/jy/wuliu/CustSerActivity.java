/*
 * Shows the customer service hotline screen and dials the number from the kefuTel string when the
 * hotline image is released. The title bar's left image closes the screen.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jy.wuliu.util.CommonUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 客服热线
 */
@ContentView(R.layout.activity_cust_ser)
public class CustSerActivity extends UcenterActivity {
	@ViewInject(R.id.iv_kftel)
	private ImageView iv_kftel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		tv_title.setText("客服热线");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CustSerActivity.this.finish();
			}
		});
	}
	
	@Event(type = View.OnTouchListener.class, value = { R.id.iv_kftel })
	private boolean btn5(View v, MotionEvent e) {
		// Dials only on ACTION_UP. Returning true for the other actions, including ACTION_DOWN,
		// keeps the gesture on this view so that the ACTION_UP arrives here.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (v.getId()==R.id.iv_kftel) {
				// ACTION_CALL places the call directly rather than opening the dialer.
				Intent i = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + CommonUtil.getStrings(R.string.kefuTel)));
				startActivity(i);
			}
			return false;
		}
		
		return true;
	}
}
