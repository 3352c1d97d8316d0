/*
 * Result screen after a successful registration. When the "iscon" extra is "1", it shows a dialog
 * with a fixed voucher message. The dialog uses the dialog_ts1 layout sized through
 * DensityUtil.dip2px(320) and dip2px(275), and tapping outside closes it. A button leads to the
 * login screen.
 */
package com.jy.wuliu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.wuliu.util.DensityUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_register3)
public class Register3Activity extends NoLoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register3);
		x.view().inject(this);
		
		tv_title.setText("注册成功");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		Intent i=getIntent();
		
		// "1" is set only when the register response's msg was "999".
		if(i.getStringExtra("iscon").equals("1")){
			Dialog dialogyTs1 = new Dialog(this,
					R.style.MyDialogStyle);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(320), DensityUtil.dip2px(275));
			View contentView1 = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.dialog_ts1, null);
			
			TextView tv_yhqtitle = (TextView) contentView1.findViewById(R.id.tv_yhqtitle);
			tv_yhqtitle.setText("恭喜您获得30元抵用券一张！");
			
			dialogyTs1.setContentView(contentView1, lp);
			dialogyTs1.setCanceledOnTouchOutside(true);
			
			dialogyTs1.show();
		}
		
		Button bnt=(Button) findViewById(R.id.bnt1);
		bnt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Login opens on ACTION_UP. The listener returns false for every action, so the
				// button still handles the touch itself.
				if(event.getAction()==MotionEvent.ACTION_UP){
				Intent i=new Intent(Register3Activity.this.getApplicationContext(), LoginActivity.class);
				startActivity(i);
				}
				return false;
			}
		});
	}
}
