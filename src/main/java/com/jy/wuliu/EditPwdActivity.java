/*
 * Account and security screen: shows the user's mobile number from getUserInfo and opens
 * EditPwd1Activity when the rl_2 row is released.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 账户与安全
 */
@ContentView(R.layout.activity_edit_pwd)
public class EditPwdActivity extends UcenterActivity {
	@ViewInject(R.id.rl_2)
	private RelativeLayout rl_2;
	@ViewInject(R.id.tv_tel)
	private TextView tv_tel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		tv_title.setText("账户与安全");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditPwdActivity.this.finish();
			}
		});
 
		try {
			// If reading "mobile" throws JSONException, the exception is ignored and tv_tel keeps
			// its layout text.
			tv_tel.setText(getUserInfo().getString("mobile"));
		} catch (JSONException e) {
		}
	}
	
	@Event(type = View.OnTouchListener.class, value = { R.id.rl_2 })
	private boolean btn5(View v, MotionEvent e) {
		// Returning true for ACTION_DOWN keeps the gesture on rl_2, so ACTION_UP reaches this
		// method and opens the next screen.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (v.getId()==R.id.rl_2) {
				startActivity(new Intent(this, EditPwd1Activity.class));
			}
			return false;
		}
		
		return true;
	}
}
