/*
 * Shows one shipment's route on a Baidu map. onCreate reads the order id from the intent and gets
 * the BaiduMap from the MapView, then calls addCustomElementsDemo, which requests the logistic
 * info for that order. The response callback turns each "lst" entry into a point, labels and marks
 * the first and last points, centres the map on the last one and joins all points into a polyline.
 * An empty list or a JSON error shows an alert instead.
 */
package com.jy.wuliu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_geometry)
public class GeometryActivity extends UcenterActivity {

	MapView mMapView;
	BaiduMap mBaiduMap;
	Polyline mPolyline;
	Polyline mColorfulPolyline;
	Polyline mTexturePolyline;
	CheckBox dottedLine;
	Button clearBtn;
	Button resetBtn;
	
	/**
	 * Filled from the intent's "id" extra in onCreate and sent to the server as "orderno".
	 */
	String id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xUtils injection applies the layout named in @ContentView, so the views looked up below
		// exist only after this call.
		x.view().inject(this);
		tv_title.setText("货物路线详情");
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		id=getIntent().getStringExtra("id");
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		// mBaiduMap must be assigned before the request is sent, because the response callback
		// adds every overlay to it.
		mBaiduMap = mMapView.getMap();
		
		addCustomElementsDemo();
	}
	
	/**
	 * Requests the route points for the current order and draws them when the response arrives, in
	 * the order the server lists them.
	 */
	public void addCustomElementsDemo() {
	    
		RequestParams params=new RequestParams();
		params.put("orderno", id);
		HttpUtil.getDw("logistic/getLogisticInfo.json", params, new JsonHttpResponseHandler() {
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				
			};
			
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				try {
					// Only status 200 is handled; any other success status leaves the map empty
					// without an alert.
					if(statusCode==200){
						JSONArray ja=response.getJSONArray("lst");
						// An empty "lst" skips all drawing and shows the same no-location alert as
						// a parse failure.
						if(ja.length()>0){
							List<LatLng> points=new ArrayList<LatLng>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject obj=ja.getJSONObject(i);
								LatLng ll=new LatLng(obj.getDouble("latitude"), obj.getDouble("longitude"));
								points.add(ll);
								
								// The first entry is the start: it gets a rotated label and the
								// start icon marker.
								if(i==0){
									OverlayOptions ooText = new TextOptions()
									        .bgColor(0xAAFFFF00)
											.fontSize(24)
											.fontColor(0xFFFF00FF)
											.text("起点")
											.rotate(-30)
											.position(ll);
											
									mBaiduMap.addOverlay(ooText);
									
									BitmapDescriptor bdGround = BitmapDescriptorFactory
											.fromResource(R.drawable.start);//一般图标
											MarkerOptions ooA = new MarkerOptions().position(ll)
													.icon(bdGround).zIndex(9).draggable(true);
											ooA.anchor(24, 24);
											mBaiduMap.addOverlay(ooA);
								}
								
								// The last entry is the current position: it gets its own label
								// and marker, and the map is recentred on it. With one entry, i is
								// 0 and also length-1, so both labels and both markers land on the
								// same point.
								if(i==ja.length()-1){
									OverlayOptions ooText = new TextOptions()
									        .bgColor(0xAAFFFF00)
											.fontSize(24)
											.fontColor(0xFF0000FF)
											.text("现在位置")
											.rotate(-30)
											.position(ll);
									mBaiduMap.addOverlay(ooText);
									
									MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(ll);
							        mBaiduMap.setMapStatus(u1);
									
									BitmapDescriptor bdGround = BitmapDescriptorFactory
											.fromResource(R.drawable.doing);//一般图标
											MarkerOptions ooA = new MarkerOptions().position(ll)
													.icon(bdGround).zIndex(9).draggable(true);
											ooA.anchor(24, 24);
											mBaiduMap.addOverlay(ooA);
								}
								
								// 只有一个点时再加一次，凑够折线所需的两个点
								if(ja.length()==1){
									points.add(ll);
								}
								
							}
							//构建对象
							//设置颜色属性
						    OverlayOptions ooPolyline = new PolylineOptions()
						            .width(10).color(0xAAFF0000).points(points);
						    // The polyline joins all points in server order. With one entry the
						    // point was added twice, so the list is [p, p] and still has the two
						    // points a polyline needs.
						    mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
							
						}else{
							CommonUtil.alter("该线路还没有定位信息");
						}
					}
				} catch (JSONException e) {
					// Reached when "lst" or a latitude or longitude field is missing; overlays
					// added for earlier entries stay on the map.
					CommonUtil.alter("该线路还没有定位信息");
				}
			};
		});
    }
	
	
	
}
