/*
 * Registration entry screen: the user picks account type 0 or 1 by tapping either a radio button
 * or its label. The next button then passes that type to Register1Activity. onCreate also starts
 * RegisterXYActivity straight away, so that screen shows on top of this one first.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends NoLoginActivity {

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
		
		tvtype1=(TextView) findViewById(R.id.tvtype1);
		tvtype2=(TextView) findViewById(R.id.tvtype2);
		rb1=(RadioButton) findViewById(R.id.rb1);
		rb2=(RadioButton) findViewById(R.id.rb2);
		loginbtn=(Button) findViewById(R.id.loginbtn);
		
		// The label and its radio button get listeners of the same class, so tapping either one
		// selects the same type.
		rb1.setOnTouchListener(new type1Click());
		tvtype1.setOnTouchListener(new type1Click());
		rb2.setOnTouchListener(new type2Click());
		tvtype2.setOnTouchListener(new type2Click());
		
		loginbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(RegisterActivity.this.getApplicationContext(), Register1Activity.class);
				i.putExtra("type", type);
				startActivity(i);
			}
		});

		// This is started last in onCreate, so it opens over the type picker, and going back from
		// it lands here.
		startActivity(new Intent(getApplicationContext(),RegisterXYActivity.class));
	}

	/**
	 * Stays 0 until the second option is tapped. It is forwarded through Register1Activity to
	 * Register2Activity, where 1 hides the company field.
	 */
	int type=0;
	Button loginbtn;
	RadioButton rb1;
	RadioButton rb2;
	TextView tvtype1;
	TextView tvtype2;
	
	class type1Click implements View.OnTouchListener{
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Selection is handled by hand: both buttons are set explicitly, and the two labels
			// swap reg_bg and reg2_bg so the chosen one uses reg_bg. Other actions return true.
			if(event.getAction()==MotionEvent.ACTION_UP){
				type=0;
				rb1.setChecked(true);
				rb2.setChecked(false);
				
				tvtype1.setBackground(getResources().getDrawable(R.drawable.reg_bg));
				tvtype2.setBackground(getResources().getDrawable(R.drawable.reg2_bg));

				return false;
			}
			return true;
		}
	}
	
	class type2Click implements View.OnTouchListener{
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
				type=1;
				rb2.setChecked(true);
				rb1.setChecked(false);
				tvtype1.setBackground(getResources().getDrawable(R.drawable.reg2_bg));
				tvtype2.setBackground(getResources().getDrawable(R.drawable.reg_bg));
				
				return false;
				
			}
			return true;
		}
	}
}
