/*
 * Screen shown while an account's certification is pending, with two ways out. The back button
 * refreshes the user, returns result 5 and closes. The reset button reopens the form that matches
 * the stored user type, and this screen closes itself if that form returns result 2.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jy.wuliu.util.FormatUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_auth)
public class AuthActivity extends UcenterActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	x.view().inject(this);
		tv_title.setText("认证审核中");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				refreshUser();
				setResult(5);
				finish();
			}
		});
	}

	@Event(value=R.id.auth_reset,type=View.OnClickListener.class)
	private void auth_reset(View v){
		// The user is refreshed before the stored info is read, so usertype and company are read
		// after that refresh.
		refreshUser();
		try {
			JSONObject user=getUserInfo();
			String usertype=FormatUtil.toString(user.get("usertype"));
			FormatUtil.toString(((JSONObject)user.get("company")).get("ischeck")); 
			Intent intent;
			// Only usertype "1" opens AuthIdActivity; any other value, including an empty one,
			// opens AuthComActivity.
			if("1".equals(usertype)){
				intent=new Intent(getApplicationContext(),AuthIdActivity.class);
			}else{
				intent=new Intent(getApplicationContext(),AuthComActivity.class);
			}
			startActivityForResult(intent, 5);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 2 from the form started under request code 5 closes this screen too; any other
		// result leaves the user here.
		if(requestCode==5&&resultCode==2){
			finish();
		}
	}
}
