/*
 * Runs a logistics inquiry form: it loads goods types and the user's coupons from the server, lets
 * the user fill transport type, goods, date, unit, quantity, price, tax, insurance and charter
 * choices, and then either looks up quoted lines or submits an inquiry. Both buttons set btnAction
 * and run the validator, and onValidationSucceeded then dispatches to searchLine or saveLogistic.
 * Load and unload points come from static BaseConst fields, not from this form. Coupon choice is
 * shared through dateMaps, i_couponId and i_couponThemoney, which the coupon adapter, the coupon
 * dialog's OK button and saveLogistic all read or write.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jy.wuliu.common.BaseConst;
import com.jy.wuliu.common.MyApplication;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.DateTimePickDialogUtil;
import com.jy.wuliu.util.DensityUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_index)
public class IndexActivity extends BaseActivity implements Validator.ValidationListener{

	@ViewInject(R.id.iv_left)
	public ImageView iv_left;
	
	@ViewInject(R.id.tv_title)
	public TextView tv_title;
	
	/**
	 * Logged-in user's profile; read once in onCreate to prefill contact and mobile, and left null
	 * if getUserInfo fails.
	 */
	public JSONObject userInfoJ;
	
	public JSONObject companyJ;
	
	/**
	 * Runs the form's validation rules; its callbacks land in onValidationSucceeded or
	 * onValidationFailed on this activity.
	 */
	Validator validator; 
		
	private EditText et_transporttype;
	private EditText i_txt3;
	private EditText i_txt4;
	private EditText i_txt5;
	private EditText i_coupon;
	private EditText contact;
	private EditText mobile;
	private EditText goodsdate;
	private EditText unit;
	private EditText et_ischarter;
	private TextView unitTxt;
	
	/**
	 * Coupon list adapter backed by dateMaps; it is created before getCouponDate so the reply
	 * handler can notify it.
	 */
	private SimpleAdapter sap;
	
	/**
	 * Id of the coupon currently marked selected in the coupon list, or empty when none is
	 * selected.
	 */
	private String i_couponId = "";
	/**
	 * Face value of the selected coupon, paired with i_couponId; both are set by touching a coupon
	 * card, even before the dialog's OK is pressed.
	 */
	private double i_couponThemoney = 0.00;
	private RelativeLayout div_3;
	private RelativeLayout div_coupon;
	private Button button2;
	private Button button3;
	
	private TextView tv_istax;
	
	private int btnAction = 1;//按钮事件1初始化  2查询报价  3提交询价
	
	private RadioGroup rg_isInsurance;
	
	private String istax = "0";//是否含税：0含税，1不含税
	
	/**
	 * Goods types as maps with "id" and "title", filled by getGoodsData and shown as choices in
	 * the div3 dialog.
	 */
	private List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();	
	
	/**
	 * Coupon rows with "id", "startdate", "enddate", "fullmoney", "themoney" and an "isSelected"
	 * flag of "0" or "1"; at most one row holds "1".
	 */
	public List<Map<String, Object>> dateMaps=new ArrayList<Map<String,Object>>();
	
	/**
	 * True once a non-empty serverKey is found; button3 refuses to submit while this is false.
	 */
	public boolean isLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		x.view().inject(this);
		tv_title.setText("物流询价");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});	
		// If the user JSON is missing, companyJ stays null and the contact fields below are left
		// blank; if only its "company" entry is missing, companyJ alone stays null.
		try {
			userInfoJ = this.getUserInfo();
			companyJ = (JSONObject)userInfoJ.get("company") ;
		} catch (Exception e) {			
		}
		// Login is judged only by whether the stored server key is empty.
		this.serverKey = this.getServerKey();
		if(!serverKey.equals("")){
			isLogin = true;
		}
		// The from/to mapping binds only "themoney"; the other card fields are filled by hand in
		// CouponSimpleAdapter.getView.
		sap= new CouponSimpleAdapter(this, dateMaps, R.layout.coupon_listview, new String[]{"themoney"}, new int[]{R.id.themoney});		
		// Both loads are asynchronous, so the goods and coupon dialogs may open with empty lists
		// until the replies arrive.
		getGoodsData();
		this.getCouponDate();
		validator = new Validator(this);  
        validator.setValidationListener(this); 
        
		et_transporttype = (EditText)findViewById(R.id.et_transporttype);
		i_txt3 = (EditText)findViewById(R.id.i_txt3);
		i_txt4 = (EditText)findViewById(R.id.i_txt4);
		i_txt5 = (EditText)findViewById(R.id.i_txt5);
		i_coupon = (EditText)findViewById(R.id.i_coupon);
		goodsdate = (EditText)findViewById(R.id.goodsdate);
		unit = (EditText)findViewById(R.id.unit);
		unitTxt = (TextView)findViewById(R.id.unitTxt);
		contact = (EditText)findViewById(R.id.contact);
		mobile = (EditText)findViewById(R.id.mobile);	
		et_ischarter = (EditText)findViewById(R.id.et_ischarter);
		
		tv_istax = (TextView)findViewById(R.id.tv_istax);
		rg_isInsurance = (RadioGroup)findViewById(R.id.rg_isInsurance);
		
		try{
			// Any exception here, such as a null userInfoJ, is swallowed and the two fields stay
			// blank.
			contact.setText(FormatUtil.toString(userInfoJ.get("realname")));
			mobile.setText(FormatUtil.toString(userInfoJ.get("mobile")));
		}catch(Exception ex){
		}
		
		div_3 = (RelativeLayout)findViewById(R.id.div_3);		
		div_coupon = (RelativeLayout)findViewById(R.id.div_coupon);
			
		// The same touch listeners go on both the row container and its EditText, so tapping
		// anywhere on the row opens the picker.
		div_3.setOnTouchListener(new div3());
		div_coupon.setOnTouchListener(new divcoupon());
		i_txt3.setOnTouchListener(new div3());
		i_coupon.setOnTouchListener(new divcoupon());
		
		//限定数量和价格小数点后最多输入三位
		i_txt4.addTextChangedListener(new TextWatcher() {   
		    public void onTextChanged(CharSequence s, int start,int before, int count) {   
		    }   
		    
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {   
		    } 
		    // With "1.2345", posDot is 1 and 6-1-1=4 digits follow the dot, so the char at index 5
		    // is deleted, giving "1.234"; the deletion re-enters this callback, so longer input
		    // loses one character per pass until three digits remain. A dot in first position
		    // (posDot 0) is not checked.
		    public void afterTextChanged(Editable edt) { 
		    	String temp = edt.toString();
		    	int posDot = temp.indexOf(".");
		    	if(posDot>0){
		    		if(temp.length()-posDot-1>3){
		    			edt.delete(posDot+4, posDot+5);
		    		}	
		    	}
		    }   
		});
		i_txt5.addTextChangedListener(new TextWatcher() {   
		    public void onTextChanged(CharSequence s, int start,int before, int count) {   
		    }   
		    
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {   
		    } 
		    // Same three-decimal limit as i_txt4, applied to the price field.
		    public void afterTextChanged(Editable edt) { 
		    	String temp = edt.toString();
		    	int posDot = temp.indexOf(".");
		    	if(posDot>0){
		    		if(temp.length()-posDot-1>3){
		    			edt.delete(posDot+4, posDot+5);
		    		}	
		    	}
		    }   
		});
		
		button2 = (Button)findViewById(R.id.button2);
		button3 = (Button)findViewById(R.id.button3);
		button2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Disabled before validation so a second tap cannot start another request;
				// searchLine turns it back on in its finally block.
				button2.setEnabled(false);
				// btnAction must be set before validate() because onValidationSucceeded reads it
				// to choose between quote lookup and submission.
				btnAction = 2;
				validator.validate();
			}
		});
		button3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Submission needs a server key, so without login only an alert is shown and
				// validation is not run.
				if(isLogin){
					button3.setEnabled(false);
					btnAction = 3;
					validator.validate();
				}else{
					CommonUtil.alter("您还未登录，请先登录");
				}
				
			}
		});
		
		goodsdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(IndexActivity.this,"");
				dateTimePicKDialog.dateTimePicKDialog(goodsdate);
		}});
		
		unit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
				final String[] units = new String[] { "吨", "千克", "克", "件", "个", "台", "桶", "双", "平方米", "平方厘米","平方毫米", "米", "厘米","毫米", "升", "毫升", "立方米", "立方厘米","立方毫米" };   
				builder.setItems(units, new DialogInterface.OnClickListener() {
    		    @Override
    		    public void onClick(DialogInterface dialog, int which) {
    		        // The 'which' argument contains the index position
    		        // of the selected item    		        
    		    	unit.setText(units[which].toString());
    		    	// The price unit label follows the chosen quantity unit, e.g. picking "吨"
    		    	// shows "元/吨".
    		    	unitTxt.setText("元/"+units[which].toString());    		    	
    		    }});  				
				builder.show();						
			}
		});		
		// The chosen text is later mapped back to a code: "陆运" to 0 and "水运" to 1 in searchLine
		// and saveLogistic.
		et_transporttype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
				final String[] units = new String[] { "陆运", "水运"};   
				builder.setItems(units, new DialogInterface.OnClickListener() {
    		    @Override
    		    public void onClick(DialogInterface dialog, int which) {
    		        // The 'which' argument contains the index position
    		        // of the selected item    		        
    		    	et_transporttype.setText(units[which].toString());    		    	
    		    }});  				
				builder.show();						}
		});
		
		// Returns true for touch events other than ACTION_UP and false on ACTION_UP, after opening
		// the picker.
		et_ischarter.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = true;
				if(event.getAction() == MotionEvent.ACTION_UP){
					b=false;
					AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
					final String[] tax=new String[] { "不包车", "包车"};
					builder.setItems(tax,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The display text is shown while the tag carries the code "0" (no
							// charter) or "1" (charter) that saveLogistic sends.
							et_ischarter.setText(tax[which].toString());
							if(tax[which].toString().equals("不包车")){
								et_ischarter.setTag("0");
							}else{
								et_ischarter.setTag("1");
							}
						}
					});
					builder.show();	
				}			
				return b;
			}
		});
		
		// The tax picker writes istax, which both the save screen intent and the direct submit
		// request pass on.
		tv_istax.setOnTouchListener(new View.OnTouchListener() {			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean b=true;
					if(event.getAction()==MotionEvent.ACTION_UP){
						b = false;
						AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
						final String[] units = new String[] { "含税", "不含税"};   
						builder.setItems(units, new DialogInterface.OnClickListener() {
		    		    @Override
		    		    public void onClick(DialogInterface dialog, int which) {
		    		        // The 'which' argument contains the index position
		    		        // of the selected item    		        
		    		    	tv_istax.setText(units[which].toString());    	
		    		    	if(units[which].toString().equals("含税")){
		    		    		istax = "0";
		    		    	}else{
		    		    		istax = "1";
		    		    	}
		    		    }});  				
						builder.show();		
					}				
					return b;
				}
		});
	}	
	
	//退出确认
	private void openQiutDialog(){
		// Confirming calls MyApplication.AppExit instead of just finishing this activity;
		// cancelling does nothing.
		new AlertDialog.Builder(this)
		.setTitle("示例货运")
		.setMessage("是否退出示例货运？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyApplication.getInstance().AppExit();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean  b;
		// Back is consumed (true) and replaced by the exit confirmation; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openQiutDialog();
			b = true;
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}	
	@Override
	protected void onResume() {
		// Reports resume and pause of this activity to JPush, alongside the normal lifecycle
		// calls.
		JPushInterface.onResume(this);
		super.onResume();	
	}
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	public void preValidation() {
		
	}
	@Override
	public void onValidationSucceeded() {
		// Any other btnAction value, including the initial 1, does nothing on success.
		if(btnAction == 2){
			searchLine();
		}else if(btnAction ==3){
			saveLogistic();
		}		
	}
	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		String message = failedRule.getFailureMessage();
		// EditText failures get focus and an inline error; other views fall back to an alert with
		// the rule's message.
		if (failedView instanceof EditText) {
			failedView.requestFocus();
			((EditText) failedView).setError(message);
		} else {
			CommonUtil.alter(message);
		}
	}
	public void onValidationCancelled() {
		
	}

	/**
	 * Opens the coupon picker dialog backed by sap; touching a card toggles selection inside the
	 * adapter, and OK copies that selection into the coupon field.
	 */
	class divcoupon implements View.OnTouchListener{

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			boolean b = true;
			// Returns true for touch events other than ACTION_UP and false on ACTION_UP, after
			// showing the dialog.
			if (arg1.getAction() == MotionEvent.ACTION_UP) {
				b = false;
				
				final AlertDialog ad = new AlertDialog.Builder(IndexActivity.this)
				.setTitle("优惠券选择")
			 	.setAdapter(sap, null)
			 	.setPositiveButton("确定", null)
			 	.setNegativeButton("取消", null)
		 	 	.create();
				ad.show();
				
				// getButton only returns the button after show(); replacing its click listener
				// lets this code fill the field and then dismiss by hand.
				ad.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// With no coupon selected the field is cleared; otherwise it shows the
                    	// face value, e.g. 60.0 becomes its FormatUtil string.
                    	if(i_couponId.equals("")){
                    		i_coupon.setText("");
                    	}else{
                    		i_coupon.setText(FormatUtil.toString(i_couponThemoney));
                    	}
                    	ad.dismiss();
                    }
                });
				
			}
			return b;
		}
		
	}
	
	/**
	 * Opens a list of goods titles built from the goods list; the chosen title fills i_txt3 and
	 * its id goes into the view's tag.
	 */
	class div3 implements View.OnTouchListener{
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			boolean b = true;
			if (arg1.getAction() == MotionEvent.ACTION_UP) {
				b = false;
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
				// 2. Chain together various setter methods to set the dialog characteristics
				String[] cities = new String[goods.size()];
				// cities is indexed in the same order as goods, so 'which' in the click handler
				// maps straight back to goods.get(which).
				int i = 0;
				for(Map<String, Object> item:goods){
					cities[i] = item.get("title").toString();
					i++;
				}			
				
				builder.setItems(cities, new DialogInterface.OnClickListener() {
	    		    @Override
	    		    public void onClick(DialogInterface dialog, int which) {
	    		        // The 'which' argument contains the index position
	    		        // of the selected item    		        
	    		    	i_txt3.setText(goods.get(which).get("title").toString());
	    		    	// The tag holds the goods id that saveLogistic reads as "goodsid".
	    		    	i_txt3.setTag(goods.get(which).get("id").toString());
	    		    }
	    		});
				
				// 3. Show the dialog
				builder.show();
			}
			return b;
		}
	}
	
	/**
	 * Sends origin, destination, goods text and a transport code to the quote lookup service and
	 * shows the matching lines in a dialog.
	 */
	private void searchLine(){		
		try{
			// Load and unload points are built from static BaseConst fields joined with "-", e.g.
			// province, city and district become "P-C-D".
			String origin = FormatUtil.trim(BaseConst.BD_Province + "-" +BaseConst.BD_city + "-" + BaseConst.BD_District);
			String destination = FormatUtil.trim(BaseConst.BDX_Province + "-" +BaseConst.BDX_city + "-" + BaseConst.BDX_District);	
			String goods = FormatUtil.trim(i_txt3.getText().toString());
			String transporttypeStr = FormatUtil.trim(et_transporttype.getText().toString());			
			// Stays empty when the transport field holds neither "陆运" nor "水运", and is then sent
			// as an empty parameter.
			String transporttypetem = "";
			if(transporttypeStr.equals("陆运")){
				transporttypetem = "0";
			}else if(transporttypeStr.equals("水运")){
				transporttypetem = "1";
			}
		
			RequestParams params = new RequestParams(); 
			if(origin.equals("")){
				CommonUtil.alter("装点必须选择");
			}else if(destination.equals("")){
				CommonUtil.alter("卸点必须选择");
			}else{
				params.put("serverKey", this.serverKey);
				params.put("origin",origin);
				params.put("destination",destination);
				params.put("goods",goods);
				params.put("transportType",transporttypetem);
				// The request is asynchronous, so the finally block below re-enables button2 as
				// soon as the request is queued, before any reply.
				HttpUtil.get("searchLogisticLineNL.htm", params, new JsonHttpResponseHandler() {	
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						CommonUtil.alter("服务器异常");
						super.onFailure(statusCode, headers, throwable,errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {	
						if (statusCode == 200) {
							try {							
								// The dialog is shown before setContentView on its window; the
								// list TextView is looked up in that custom layout.
								AlertDialog alertDialog = new AlertDialog.Builder(IndexActivity.this).create();
								alertDialog.show();
								Window window = alertDialog.getWindow();
								window.setContentView(R.layout.logiticline_info);
								TextView list = (TextView) window.findViewById(R.id.list);
								// With status "Y" and a non-empty data array, each line reads like
								// "A ~ B  coal  ￥120/吨"; an empty array or any other status shows
								// the no-quote text.
								if(response.get("status").equals("Y")){
									JSONArray dataList = response.getJSONArray("data");
									StringBuilder sb = new StringBuilder();
									if(dataList.length()>0){
										for(int i=0;i<dataList.length();i++){											
											sb.append(dataList.getJSONObject(i).get("origin") + " ~ " + dataList.getJSONObject(i).get("destination") + "  " + dataList.getJSONObject(i).get("goods") + "  ￥" + dataList.getJSONObject(i).get("fee") + "/" + dataList.getJSONObject(i).get("unit") + "\n");									
										}
										list.setText(sb.toString());
									}else{
										list.setText("未查到相关的物流线路报价！");
									}
								}else{
									list.setText("未查到相关的物流线路报价！");
								}
							}catch (JSONException e) {	
								// A missing key or bad type in the reply ends up here and only its
								// message is alerted.
								CommonUtil.alter(e.getMessage());								
							}
						}						
					}
			    });
			}		
		}catch(Exception ex){
			CommonUtil.alter(ex.getMessage());
		}finally{
			button2.setEnabled(true);
		}
	}
	
	//保存物流报价
	private void saveLogistic(){
		try{		
			String transporttypeStr = FormatUtil.trim(et_transporttype.getText().toString());
			final int transporttype;
			// -1 means no known transport type was picked, which fails the first check below.
			int transporttypetem = -1;
			if(transporttypeStr.equals("陆运")){
				transporttypetem = 0;
			}else if(transporttypeStr.equals("水运")){
				transporttypetem = 1;
			}
			transporttype = transporttypetem;
			final String origin = FormatUtil.trim(BaseConst.BD_Province + "-" +BaseConst.BD_city + "-" + BaseConst.BD_District);
			final String destination = FormatUtil.trim(BaseConst.BDX_Province + "-" +BaseConst.BDX_city + "-" + BaseConst.BDX_District);
			// These are final so the dialog's anonymous click handlers can capture them.
			final String goods = FormatUtil.trim(i_txt3.getText().toString());
			final String goodsid = FormatUtil.trim(i_txt3.getTag());
			final String fee = FormatUtil.trim(i_txt5.getText().toString());
			final String quantity = FormatUtil.trim(i_txt4.getText().toString());
			final String contactv = FormatUtil.trim(contact.getText().toString());
			final String mobilev = FormatUtil.trim(mobile.getText().toString());
			final String unitv = FormatUtil.trim(unit.getText().toString());			
			final String serverKey = this.serverKey;
			final String goodsdatev = goodsdate.getText().toString();
			// Insurance and charter values come from view tags; if no radio button is checked or
			// the charter field has no tag, this line throws and the outer catch alerts the
			// exception message.
			final String isInsurance = ((RadioButton)findViewById(rg_isInsurance.getCheckedRadioButtonId())).getTag().toString();
			final String ischarter = et_ischarter.getTag().toString();
			// Selecting a coupon card sets the coupon state even if the dialog is then cancelled,
			// so a blank coupon field resets it here.
			if(i_coupon.getText().toString().equals("")){
				i_couponThemoney = 0.00;
				i_couponId = "";
			}
			
			// Checks run in this order and only the first failing one is alerted; nothing is sent
			// until all pass.
			if(transporttype<0){
				CommonUtil.alter("运输类型必须选择");
			}else if(origin.equals("")){
				CommonUtil.alter("装点必须选择");
			}else if(destination.equals("")){
				CommonUtil.alter("卸点必须选择");
			}else if(goods.equals("")){
				CommonUtil.alter("货物种类必须选择");
			}else if(goodsdatev.equals("")){
				CommonUtil.alter("到货日期必须选择");
			}else if(quantity.equals("")){
				CommonUtil.alter("数量必须填写");
			}else if(fee.equals("")){
				CommonUtil.alter("价格必须填写");
			}else if(contactv.equals("")){
				CommonUtil.alter("联系人必须填写");
			}else if(mobilev.equals("")){
				CommonUtil.alter("联系人手机号码必须填写");
			}else{
				AlertDialog.Builder dialog = new AlertDialog.Builder(IndexActivity.this)
				.setTitle("示例货运")
				.setMessage("是否补充完善装卸点信息？");

				// The save screen receives all form values plus the coupon and tax state; the
				// coupon fields are read when the button is tapped, not when this method started.
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								
								Intent i = new Intent(getApplicationContext(),LogisticSaveActivity.class);
								i.putExtra("origin", origin);
								i.putExtra("destination", destination);
								i.putExtra("goods", goods);
								i.putExtra("goodsid", goodsid);
								i.putExtra("quantity", quantity);
								i.putExtra("fee", fee);
								i.putExtra("contact", contactv);
								i.putExtra("mobile", mobilev);
								i.putExtra("goodsdate", goodsdatev);
								i.putExtra("unit", unitv);
								i.putExtra("themoney", FormatUtil.toString(i_couponThemoney));
								i.putExtra("couponid", i_couponId);
								i.putExtra("istax", istax);
								i.putExtra("isInsurance", isInsurance);
								i.putExtra("transporttype", transporttype);
								i.putExtra("ischarter", ischarter);
								startActivity(i);

							}
						});

				dialog.setNegativeButton("直接提交",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								
								// Direct submit also sends street addresses, coordinates and
								// load/unload contacts taken from BaseConst.
								RequestParams params = new RequestParams(); 								
								params.put("serverKey", serverKey);
								params.put("origin",origin);
								params.put("destination",destination);
								params.put("goods",goods);
								params.put("goodsid",goodsid);
								params.put("quantity",quantity);
								params.put("fee",fee);
								params.put("contact",contactv);
								params.put("mobile",mobilev);
								params.put("goodsdate",goodsdatev);
								params.put("unit", unitv);
								params.put("themoney", i_couponThemoney);
								params.put("couponid", i_couponId);
								params.put("istax", istax);
								params.put("isInsurance", isInsurance);
								params.put("transporttype", transporttype);
								params.put("lpAddr", BaseConst.Bd_Street);
								params.put("downlpAddr", BaseConst.BdX_Street);
								params.put("on_longitude", BaseConst.BD_lontitude);
								params.put("on_latitude", BaseConst.BD_latitude);
								params.put("down_longitude", BaseConst.BDX_lontitude);		
								params.put("down_latitude", BaseConst.BDX_latitude);
								
								params.put("lpContact", BaseConst.BD_oncontact);
								params.put("lpPhone", BaseConst.BD_onphone);
								params.put("downlpContact", BaseConst.BDX_downcontact);
								params.put("downlpPhone", BaseConst.BDX_downphone);
								
								params.put("ischarter", ischarter);
								HttpUtil.get("saveLogisticQuoteApp.htm", params, new JsonHttpResponseHandler() {	
									@Override
									public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
										CommonUtil.alter("服务器异常");
										super.onFailure(statusCode, headers, throwable,errorResponse);
									}
				
									@Override
									public void onSuccess(int statusCode, Header[] headers,final JSONObject response) {	
										// A non-200 success reply is ignored without feedback.
										if (statusCode == 200) {
											try {						
												AlertDialog alertDialog = new AlertDialog.Builder(IndexActivity.this).create();
												alertDialog.show();
												Window window = alertDialog.getWindow();
												window.setContentView(R.layout.logiticline_info);
												TextView list = (TextView) window.findViewById(R.id.list);
												TextView title = (TextView)window.findViewById(R.id.title);
												// On status "Y" the placeholder dialog is closed and
												// the user moves on to RenwuActivity; otherwise the
												// dialog stays open with the server's "info" text.
												if(response.get("status").equals("Y")){				
													alertDialog.dismiss();
													// A non-zero "zs" first shows a fixed-size reward
													// dialog, 320 by 275 dp, and only its button leads
													// on to RenwuActivity and finishes this activity.
													if(FormatUtil.toInt(response.get("zs")) != 0){
														CommonUtil.alter("您的询价提交完成，我们客服会尽快联系您。");
													    Dialog dialogyTs1 = new Dialog(IndexActivity.this,R.style.MyDialogStyle);
													  	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(320),DensityUtil.dip2px(275));
														View contentView1 = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_ts, null);
														TextView tv_yhqtitle = (TextView) contentView1.findViewById(R.id.tv_yhqtitle);
														Button btn_enter = (Button) contentView1.findViewById(R.id.btn_enter);
														tv_yhqtitle.setText("恭喜您获得60元抵用券一张！");
														dialogyTs1.setContentView(contentView1,lp);
														dialogyTs1.show();
														btn_enter.setOnClickListener(new View.OnClickListener(){
															@Override
															public void onClick(View v) {
																dialogyTs1.dismiss();
																startActivity(new Intent(getApplicationContext(),RenwuActivity.class));
																finish();
																
															}
															
														});
													}else{
														CommonUtil.alter("您的询价提交完成，我们客服会尽快联系您。");
														startActivity(new Intent(getApplicationContext(),RenwuActivity.class));
														finish();
													}										
												}else{
													title.setText("示例货运提示");
													list.setText(response.get("info").toString());
												}
											}catch (JSONException e) {	
												CommonUtil.alter(e.getMessage());								
											}
										}						
									}
							    });					
							}
						});

				dialog.show();
			}
			
		}catch(Exception ex){
			CommonUtil.alter(ex.getMessage());
		}finally{
			// Runs once the confirmation dialog is shown, not after the user's choice or the
			// server reply.
			button3.setEnabled(true);
		}
	}
	
	/**
	 * Loads the goods types without parameters and appends each id/title pair to goods when "d" is
	 * "Y".
	 */
	private void getGoodsData(){
		HttpUtil.get("selectLogisticGoodsJsonNL.json", null, new JsonHttpResponseHandler() {				
			@Override
		    public void onFailure(int statusCode, Header[] headers,
		            Throwable throwable, JSONObject errorResponse) {		                
		                // Load failures are silent; the goods picker then simply shows no choices.
		                super.onFailure(statusCode, headers, throwable, errorResponse);
		    }
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if(statusCode == 200 && response.get("d").equals("Y")){
						JSONArray dataList = response.getJSONArray("data");	
						// Items are appended without clearing first, so each call adds to what is
						// already in goods.
						for(int i=0;  i< dataList.length(); i++){	
							Map<String, Object> dateMap = new HashMap<String, Object>();							
							dateMap.put("id",dataList.getJSONObject(i).get("id"));
							dateMap.put("title", dataList.getJSONObject(i).get("title"));
							goods.add(dateMap);
						}						
					}					
				}catch (JSONException e) {						
				}
			}
		});	
	}
	
	//优惠券选择事件处理
	public class CouponSimpleAdapter extends SimpleAdapter {
		
		/**
		 * Used only to inflate a fresh card layout when the list has no view to recycle.
		 */
		private LayoutInflater mInflater;

		public CouponSimpleAdapter(Context context,List < ? extends Map <String , ? > > data, int resource ,String[] from, int[] to)
		{
			super (context , data , resource, from, to);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try{
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.coupon_listview, null);
				}
				final TextView themoney = (TextView)convertView.findViewById(R.id.themoney);//面额
				final TextView syqx = (TextView)convertView.findViewById(R.id.syqx);//期限
				final TextView ts = (TextView)convertView.findViewById(R.id.ts);//说明
				final RelativeLayout gotoDtl = (RelativeLayout)convertView.findViewById(R.id.gotoDtl);
				final LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.ll);//卡片
				
				//面额
				themoney.setText(dateMaps.get(position).get("themoney").toString());
				ts.setText("物流通用    限APP使用");	
				syqx.setText("使用期限   " + dateMaps.get(position).get("startdate").toString() + " - " + dateMaps.get(position).get("enddate").toString());
				
				//判断是否选中
				if(dateMaps.get(position).get("isSelected").toString().equals("0")){
					ll.setBackgroundColor(Color.parseColor("#ececec"));
				}else{
					ll.setBackgroundColor(Color.parseColor("#2ebdfa"));
				}
				
			    //点击切换优惠券的选中状态
				gotoDtl.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean b = true;
						if(event.getAction() == MotionEvent.ACTION_UP){		
							// Tapping the selected card clears it and the coupon state; tapping
							// another card first resets every row to "0", so only one card stays
							// selected.
							if(dateMaps.get(position).get("isSelected").toString().equals("1")){
								dateMaps.get(position).put("isSelected", "0");
								i_couponThemoney = 0.00;
				    			i_couponId = "";
							}else{								
								for(int i=0;i<dateMaps.size();i++){
									dateMaps.get(i).put("isSelected", "0");
								}							
								dateMaps.get(position).put("isSelected", "1");
								// Selection writes straight into the activity's coupon fields; the
								// coupon text field changes only when OK is pressed.
								i_couponThemoney = FormatUtil.toDouble(dateMaps.get(position).get("themoney"));
								i_couponId = dateMaps.get(position).get("id").toString();
							}
							// Redraws the list so every card's color matches the new flags.
							sap.notifyDataSetChanged();	
							b = false;
						}
						return b;
					}
				});				
			}catch(Exception ex){
				CommonUtil.alter(ex.getMessage());
			}
			return super.getView(position, convertView, parent);
		}
		
	}
	
	//获取优惠券信息
	private void getCouponDate(){
		try{
			RequestParams params = new RequestParams(); 
			params.put("serverKey", this.serverKey);
			params.put("type",1);
			HttpUtil.get("selectLogisticCouponJson.json", params, new JsonHttpResponseHandler() {				
				@Override
			    public void onFailure(int statusCode, Header[] headers,
			            Throwable throwable, JSONObject errorResponse) {
			                // Unlike the goods load, a coupon load failure is alerted to the user.
			                CommonUtil.alter("服务器响应异常！");
			                super.onFailure(statusCode, headers, throwable, errorResponse);
			    }
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						if(statusCode == 200 && response.get("d").equals("Y")){
							JSONArray dataList = response.getJSONArray("data");
							// Cleared before refilling, so repeated loads replace the list instead
							// of growing it.
							dateMaps.clear();
							for(int i=0;  i< dataList.length(); i++){	
								Map<String, Object> dateMap = new HashMap<String, Object>();							
								dateMap.put("id",dataList.getJSONObject(i).get("id"));
								dateMap.put("startdate",dataList.getJSONObject(i).get("startdateStr"));	
								dateMap.put("enddate",dataList.getJSONObject(i).get("enddateStr"));	
								dateMap.put("fullmoney",dataList.getJSONObject(i).get("fullmoney"));
								dateMap.put("themoney",dataList.getJSONObject(i).get("themoney"));	
								dateMap.put("isSelected", "0");
								dateMaps.add(dateMap);
							}
							sap.notifyDataSetChanged();
						}					
					}catch (JSONException e) {	
						
					}
					// Called after the rows are rebuilt, including when parsing failed and the
					// list was left as it was.
					super.onSuccess(statusCode, headers, response);
				}
			});
		}catch(Exception ex){
			CommonUtil.alter(ex.getMessage());
		}
	}
	
}
