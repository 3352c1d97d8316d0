/*
 * First step of registration: the user enters a phone number, asks the server to send a
 * verification code, then submits the code for checking. When the check passes, it opens
 * Register2Activity and passes on the phone number, the account type received from
 * RegisterActivity and the optional parent code. A successful send starts a countdown on the send
 * button. The shared handler reposts the runnable every second, and onDestroy removes it so no
 * tick runs after the screen is gone.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

@ContentView(R.layout.activity_register1)
public class Register1Activity extends NoLoginActivity {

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

		// RegisterActivity puts 0 or 1 here, and 0 is also the default when the extra is missing.
		type=getIntent().getIntExtra("type", 0);
		
		handler=new Handler();
		validationCodebtn=(Button) findViewById(R.id.validationCodebtn);
		tel=(EditText) findViewById(R.id.tel);
		verifycode=(EditText) findViewById(R.id.verifycode);
		
		// The send button reacts on ACTION_UP, and this listener is removed while the countdown
		// runs and put back when it ends.
		validationCodebtn.setOnTouchListener(new vcotl());
		
		et_parent_code=(EditText) findViewById(R.id.et_parent_code);
		
		Button loginbtn=(Button) findViewById(R.id.loginbtn);
		loginbtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Verification starts on ACTION_DOWN, as soon as the finger touches the button;
				// other actions return true.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					next();
					return false;
				}
				return true;
			}
		});

		// This button opens the login screen instead of registering.
		Button reggbtn=(Button) findViewById(R.id.registerbtn);
		reggbtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					Intent i=new Intent(Register1Activity.this.getApplicationContext(), LoginActivity.class);
					startActivity(i);
					return false;
				}
				return true;
			}
		});
	}
	
	int type;
	EditText tel;
	EditText verifycode;
	Button validationCodebtn;
	EditText et_parent_code;
	
	class vcotl implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){//点击发送验证码
				sendvc();
				return false;
			}
			return true;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops a pending countdown tick so it cannot update the button after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Seconds left on the countdown; it is reset to 60 when the countdown ends so the next send
	 * starts from the full count.
	 */
	private int time=60;//倒计时
	Handler handler;
	/**
	 * Each run shows the remaining seconds, greys the button, removes its touch listener,
	 * decrements and reposts itself after 1000 ms. Example: the first run shows "60秒" and leaves
	 * time at 59, and the run that shows "1秒" leaves time at 0. The next run then restores the
	 * label, colour and listener, so the button is blocked for about 61 seconds.
	 */
	Runnable runnable = new Runnable() {  
		@Override
		public void run() {
			try {
				if(time==0){
					handler.removeCallbacks(this);
					validationCodebtn.setText("获取验证码");
					validationCodebtn.setBackgroundColor(0xFFF9BB58);
					validationCodebtn.setOnTouchListener(new vcotl());
					time=60;
				}else{
					validationCodebtn.setText(time+"秒");
					validationCodebtn.setBackgroundColor(0xFFB5B5B5);
					validationCodebtn.setOnTouchListener(null);
					time--;
					handler.postDelayed(this, 1000);
				}
			} catch (Exception e) { 

		    }
		}  
	}; 
	
	
	/**
	 * 发送验证码
	 * */
	protected void sendvc(){
		String telv=FormatUtil.toString(tel.getText()).trim();

		// An empty phone number is rejected before any request or progress dialog.
		if(telv.equals("")){
			CommonUtil.alter("手机号必须填写！！");
			return;
		}
		
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.add("tel", telv);
		HttpUtil.get("sendValidationCodeNL.json", params,new JsonHttpResponseHandler() {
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
						// The server reports success with "d" equal to "Y", and otherwise an
						// explanation in "msg". If either key is absent, get throws JSONException
						// and the catch ends the callback with no alert.
						if(response.get("d").equals("Y")){
							CommonUtil.alter("发送成功！！！");

							// The countdown starts only after the server confirms the send, so a
							// failed send leaves the button usable.
							handler.postDelayed(runnable, 1000);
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
	
	/**
	 * 验证验证码
	 * */
	protected void next(){
		
		String telv=FormatUtil.toString(tel.getText()).trim();
		String verifycodev=FormatUtil.toString(verifycode.getText()).trim();
	
		if(telv.equals("")){
			CommonUtil.alter("手机号必须填写！！");
			return ;
		}
		
		// Both fields must be non-empty before the check request is made, and the phone check runs
		// first.
		if(verifycodev.equals("")){
			CommonUtil.alter("验证码必须填写！！");
			return ;
		}
		
		progressDialog.show();
		
		RequestParams params = new RequestParams();
		params.add("tel", telv);
		params.add("verifycode", verifycodev);
		HttpUtil.get("checkValidationCodeNL.json", params,new JsonHttpResponseHandler() {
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
							// telv is the number that was checked against the code. The parent
							// code is passed untrimmed and may be empty, and Register2Activity
							// posts it as is.
							Intent i=new Intent(Register1Activity.this.getApplicationContext(), Register2Activity.class);
							i.putExtra("tel", telv);
							i.putExtra("type",type);
							i.putExtra("parent_code", FormatUtil.toString(et_parent_code.getText()));
							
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
