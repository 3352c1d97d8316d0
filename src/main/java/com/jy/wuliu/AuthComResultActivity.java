/*
 * Shows the company certification details stored in the user info, plus a link for each uploaded
 * document. onCreate reads the "company" object once, fills the three text fields and keeps the
 * six document URLs in fields. Each row is shown only when its URL is not empty. Each row's link
 * opens ImageActivity with that URL as the "url" extra. The reset button and the result handling
 * work the same as in AuthActivity: it reopens the form chosen by usertype under request code 5
 * and closes when that form returns 2.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jy.wuliu.util.FormatUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_auth_com_result)
public class AuthComResultActivity extends UcenterActivity{
	@ViewInject(R.id.auth_com_result_sqwts)
	private RelativeLayout auth_com_result_sqwts;
	@ViewInject(R.id.auth_com_result_sqwts_dj)
	private TextView auth_com_result_sqwts_dj;
	@ViewInject(R.id.auth_com_result_yyzz)
	private RelativeLayout auth_com_result_yyzz;
	@ViewInject(R.id.auth_com_result_yyzz_dj)
	private TextView auth_com_result_yyzz_dj;
	@ViewInject(R.id.auth_com_result_zzjgdmz)
	private RelativeLayout auth_com_result_zzjgdmz;
	@ViewInject(R.id.auth_com_result_zzjgdmz_dj)
	private TextView auth_com_result_zzjgdmz_dj;
	@ViewInject(R.id.auth_com_result_sfz)
	private RelativeLayout auth_com_result_sfz;
	@ViewInject(R.id.auth_com_result_sfz_dj)
	private TextView auth_com_result_sfz_dj;
	@ViewInject(R.id.auth_com_result_sfz2)
	private RelativeLayout auth_com_result_sfz2;
	@ViewInject(R.id.auth_com_result_sfz2_dj)
	private TextView auth_com_result_sfz2_dj;
	@ViewInject(R.id.auth_com_result_swdjz)
	private RelativeLayout auth_com_result_swdjz;
	@ViewInject(R.id.auth_com_result_swdjz_dj)
	private TextView auth_com_result_swdjz_dj;

	@ViewInject(R.id.auth_com_result_company)
	private TextView auth_com_result_company;
	@ViewInject(R.id.auth_com_result_person)
	private TextView auth_com_result_person;
	@ViewInject(R.id.auth_com_result_person_id)
	private TextView auth_com_result_person_id;
	
	/**
	 * Set once in onCreate and read when a link is tapped; if an earlier getString throws, the
	 * later fields stay null and their rows keep their layout visibility.
	 */
	private String sqwts_url,yyzz_url,zzjgdmz_url,
					sfz_url,sfz2_url,swdjz_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	x.view().inject(this);
		tv_title.setText("实名认证");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//配置数据
		try {
			// getString throws when a key is missing, so one absent field skips every assignment
			// and visibility choice after it.
			JSONObject company=(JSONObject)getUserInfo().get("company");
			auth_com_result_company.setText(company.getString("comp"));
			auth_com_result_person.setText(company.getString("legal"));
			auth_com_result_person_id.setText(company.getString("legalIdNo"));
			sqwts_url=company.getString("attorneyfile");
			yyzz_url=company.getString("businesslicense");
			sfz_url=company.getString("legalUrl");
			sfz2_url=company.getString("legalBackUrl");
			swdjz_url=company.getString("contractFile");
			zzjgdmz_url=company.getString("organizationFile");
			
			// An empty or missing URL hides the whole row, so a document that was never uploaded
			// shows no link.
			if(FormatUtil.isNoEmpty(sqwts_url))auth_com_result_sqwts.setVisibility(View.VISIBLE);
			else auth_com_result_sqwts.setVisibility(View.GONE);
			if(FormatUtil.isNoEmpty(yyzz_url))auth_com_result_yyzz.setVisibility(View.VISIBLE);
			else auth_com_result_yyzz.setVisibility(View.GONE);
			if(FormatUtil.isNoEmpty(sfz_url))auth_com_result_sfz.setVisibility(View.VISIBLE);
			else auth_com_result_sfz.setVisibility(View.GONE);
			if(FormatUtil.isNoEmpty(sfz2_url))auth_com_result_sfz2.setVisibility(View.VISIBLE);
			else auth_com_result_sfz2.setVisibility(View.GONE);
			if(FormatUtil.isNoEmpty(swdjz_url))auth_com_result_swdjz.setVisibility(View.VISIBLE);
			else auth_com_result_swdjz.setVisibility(View.GONE);
			if(FormatUtil.isNoEmpty(zzjgdmz_url))auth_com_result_zzjgdmz.setVisibility(View.VISIBLE);
			else auth_com_result_zzjgdmz.setVisibility(View.GONE);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Each link sends its own URL field, read when tapped rather than when the listener is
		// created.
		auth_com_result_sqwts_dj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getApplicationContext(),ImageActivity.class);
				i.putExtra("url", sqwts_url);
				startActivity(i);
			}
		});
		auth_com_result_yyzz_dj.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getApplicationContext(),ImageActivity.class);
				i.putExtra("url", yyzz_url);
				startActivity(i);
			}
		});
		auth_com_result_sfz_dj.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getApplicationContext(),ImageActivity.class);
				i.putExtra("url", sfz_url);
				startActivity(i);
			}
		});
		auth_com_result_sfz2_dj.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getApplicationContext(),ImageActivity.class);
				i.putExtra("url", sfz2_url);
				startActivity(i);
			}
		});
		auth_com_result_swdjz_dj.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getApplicationContext(),ImageActivity.class);
				i.putExtra("url", swdjz_url);
				startActivity(i);
			}
		});
		auth_com_result_zzjgdmz_dj.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getApplicationContext(),ImageActivity.class);
				i.putExtra("url", zzjgdmz_url);
				startActivity(i);
			}
		});
		
	}

	@Event(value=R.id.auth_reset,type=View.OnClickListener.class)
	private void auth_reset(View v){
		// The user is refreshed before the stored info is read, so the choice of form below uses
		// the latest usertype.
		refreshUser();
		try {
			JSONObject user=getUserInfo();
			String usertype=FormatUtil.toString(user.get("usertype"));
			FormatUtil.toString(((JSONObject)user.get("company")).get("ischeck")); 
			Intent intent;
			// Only usertype "1" goes to AuthIdActivity; any other value, including an empty one,
			// goes to AuthComActivity.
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
		// Result 2 from the form started under request code 5 closes this screen as well.
		if(requestCode==5&&resultCode==2){
			finish();
		}
	}
	
}
