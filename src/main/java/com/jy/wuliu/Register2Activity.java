/*
 * Second step of registration: it collects a password entered twice, a real name, a company, a
 * mobile number and an email. The fields are checked locally, and the data is posted to
 * registerNL.json together with the verified phone, type and parent code from Register1Activity.
 * On success it opens Register3Activity and tells it through "iscon" whether the server's msg was
 * "999". For type 1 the company field is hidden and the real name is sent as the company.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_register2)
public class Register2Activity extends NoLoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		tv_title.setText("注册");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent i=getIntent();
		// The verified number from step one. It is sent as "tel", apart from the editable mobile
		// field.
		tel=i.getStringExtra("tel");
		
		type=i.getIntExtra("type", 0);
		
		parent_code=i.getStringExtra("parent_code");
		pwd=(EditText) findViewById(R.id.pwd);
		pwd2=(EditText) findViewById(R.id.pwd2);
		realname=(EditText) findViewById(R.id.realname);
		comp=(EditText) findViewById(R.id.comp);
		
		mobile=(EditText) findViewById(R.id.mobile);
		
		// The mobile field starts with the verified number, but the user can change it, and the
		// edited value is sent as "mobile".
		mobile.setText(tel);
		
		email=(EditText) findViewById(R.id.email);
		regBtn=(Button) findViewById(R.id.regBtn);
		
		if(type==1){
			comp.setVisibility(View.GONE);
		}
		
		regBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Registration is submitted on ACTION_UP.
				if(event.getAction()==MotionEvent.ACTION_UP){
					send();
					return false;
				}
				return true;
			}
		});
	}
	
	Button regBtn;
	int type;
	String tel;
	EditText pwd;
	EditText pwd2;
	EditText realname;
	EditText comp;
	EditText mobile;
	EditText email;
	String parent_code;
	
	
	protected void send(){
		String pwdv=FormatUtil.toString(pwd.getText()).trim();
		String pwd2v=FormatUtil.toString(pwd2.getText()).trim();
		String realnamev=FormatUtil.toString(realname.getText()).trim();
		String compv = "";
		// For type 1 the hidden company field is ignored and the real name is copied in. The
		// company check below then passes whenever the name check does.
		if(type==1){
			compv=realnamev;
		}else {
			compv=FormatUtil.toString(comp.getText()).trim();
		}
		String mobilev=FormatUtil.toString(mobile.getText()).trim();
		String emailv=FormatUtil.toString(email.getText()).trim();
	
		// Checks run in order and stop at the first failure. Example: "abc" and "abd" fail the
		// match check. Two empty passwords would match, but the empty check catches them first.
		if(pwdv.equals("")){
			CommonUtil.alter("密码必须填写！！");
			return ;
		}
		
		if(!pwdv.equals(pwd2v)){
			CommonUtil.alter("二次密码输入不相同！！");
			return ;
		}
		
		if(realnamev.equals("")){
			CommonUtil.alter("真实姓名必须填写！！");
			return ;
		}
		
		if(compv.equals("")){
			CommonUtil.alter("公司必须填写！！");
			return ;
		}
		
		if(mobilev.equals("")){
			CommonUtil.alter("手机号码必须填写！！");
			return ;
		}
		
		if(emailv.equals("")){
			CommonUtil.alter("邮箱必须填写！！");
			return ;
		}
		
		
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.add("pwd", pwdv);
		params.add("pwd2", pwd2v);
		params.add("tel", tel);
		params.add("realname", realnamev);
		params.add("comp", compv);
		params.add("mobile", mobilev);
		params.add("email", emailv);
		// type is sent as a string, and logistictype is always "0".
		params.add("type", type+"");
		params.add("parent_code", parent_code);
		params.add("logistictype", "0");
		HttpUtil.post("registerNL.json", params,new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
	
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.hide();
	        	if(statusCode==200){
	        		try {
						if(response.get("d").equals("Y")){
							Intent i=new Intent(Register2Activity.this.getApplicationContext(), Register3Activity.class);
							// "iscon" is set in both branches, because Register3Activity calls
							// equals on it.
							if(response.get("msg").equals("999")){
								i.putExtra("iscon", "1");
							}else{
								i.putExtra("iscon", "0");
							}
							
							startActivity(i);
						}else{
							CommonUtil.alter(FormatUtil.toString(response.get("msg")));
						}
					} catch (JSONException e) {
					}
	        	}
	        	super.onSuccess(statusCode, headers, response);
	        }
		});   
	}
	
}
