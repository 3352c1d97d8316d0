/*
 * Base for screens that need a login. In onCreate it reads the server key before the superclass
 * setup. With no key it alerts, stores the requested screen class in MyApplication.backActivity,
 * opens NewIndexActivity with isLogin "1" and finishes. With a key it loads the user info and its
 * "company" object into public fields for subclasses. It also declares the title-bar views that
 * subclasses set.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.wuliu.common.MyApplication;
import com.jy.wuliu.util.CommonUtil;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class UcenterActivity extends BaseActivity {

	@ViewInject(R.id.iv_left)
	public ImageView iv_left;
	@ViewInject(R.id.tv_title)
	public TextView tv_title;
	@ViewInject(R.id.bt_topbtn)
	public Button bt_topbtn;
	
	public JSONObject userInfoJ;
	public String serverKey="";
	public String userInfo="";
	public JSONObject companyJ;
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The key is read before super.onCreate, and super.onCreate still runs on both paths.
		serverKey=getServerKey();
		if(serverKey.equals("")){
			CommonUtil.alter("你还未登录，请登录。");
			
			MyApplication.backActivity=this.getClass();
			
			Intent i=new Intent(getApplicationContext(), NewIndexActivity.class);
			i.putExtra("isLogin", "1");
			
			startActivity(i);
			
			finish();
		}else{
		try {
				userInfoJ=getUserInfo();
				// Errors are ignored, so subclasses may see userInfoJ or companyJ left null.
				companyJ=(JSONObject) userInfoJ.get("company");
			} catch (Exception e1) {
			}
		}
		super.onCreate(savedInstanceState);
	}
}
