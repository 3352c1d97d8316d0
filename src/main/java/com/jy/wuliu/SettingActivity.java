/*
 * Settings menu for logged-in users. It extends UcenterActivity, so opening it without a server
 * key sends the user to NewIndexActivity instead. One xUtils-bound touch handler serves all five
 * rows and picks the action by view id. The rows lead to password change, addresses,
 * notifications, the user guide, and logout.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jy.wuliu.util.CommonUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends UcenterActivity {

	
	@ViewInject(value=R.id.rl_1)
	private RelativeLayout rl_1;
	@ViewInject(value=R.id.rl_2)
	private RelativeLayout rl_2;
	@ViewInject(value=R.id.rl_3)
	private RelativeLayout rl_3;
	@ViewInject(value=R.id.rl_4)
	private RelativeLayout rl_4;
	@ViewInject(value=R.id.rl_5)
	private RelativeLayout rl_5;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		tv_title.setText("设置");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	
	/**
	 * xUtils binds this method as the OnTouchListener of all five rows. It acts only on ACTION_UP
	 * and returns true for other actions.
	 */
	@Event(type=View.OnTouchListener.class,value = {R.id.rl_1,R.id.rl_2,R.id.rl_3,R.id.rl_4,R.id.rl_5})
	private boolean btn5(View v,MotionEvent event){ 
		if(event.getAction()==MotionEvent.ACTION_UP){
			if(v.getId()==R.id.rl_1){
				Intent i=new Intent(getApplicationContext(), EditPwdActivity.class);
				startActivity(i);
			}else if(v.getId()==R.id.rl_2){
				Intent i=new Intent(getApplicationContext(), AddrActivity.class);
				startActivity(i);
			}else if(v.getId()==R.id.rl_3){
				Intent i=new Intent(getApplicationContext(), NewInfoActivity.class);
				i.putExtra("title", "通知管理");
				// Notifications and the user guide open the same NewInfoActivity, told apart by
				// flag 1 or 0 and the title extra.
				i.putExtra("flag", 1);
				startActivity(i);
			}else if(v.getId()==R.id.rl_4){
				Intent i=new Intent(getApplicationContext(), NewInfoActivity.class);
				i.putExtra("title", "用户指南");
				i.putExtra("flag", 0);
				startActivity(i);
			}else if(v.getId()==R.id.rl_5){
				// Logout clears the stored key, then opens NewIndexActivity and finishes this
				// screen so back does not return to settings.
				clearServerKey();
				CommonUtil.alter("成功退出！！！");
				
				Intent i=new Intent(getApplicationContext(), NewIndexActivity.class);
				startActivity(i);
				
				finish();
			}
		}else{
			return true;
		}
		
		return false;
	}
}
