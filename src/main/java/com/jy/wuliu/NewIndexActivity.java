/*
 * Home map where the user picks a loading point. Tapping the map or a POI, returning from
 * NewIndexZdActivity or choosing a city all end by setting currentPt and calling updateMapState.
 * That call only requests a reverse geocode. The answer in geolistener does the visible work: it
 * writes the address and coordinates into the static BaseConst fields, updates both labels and
 * places one marker. Those BaseConst fields are the state shared with other screens, and bt_next
 * passes the coordinates on to NewIndex1Activity. A city choice runs a PoiSearch first, and its
 * first hit becomes currentPt.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.jy.wuliu.common.BaseConst;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_new_index)
public class NewIndexActivity extends NewMenuActivtiy {

    /**
     * Marker icon for every placement. Each geocode answer clears the map and adds one new marker
     * with it.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.start);
    @ViewInject(R.id.bmapView)
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    @ViewInject(R.id.tv_zd)
    private TextView tv_zd;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.bt_next)
    private Button bt_next;
    @ViewInject(R.id.iv_menu)
    private ImageView iv_menu;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    private GeoCoder geoCoder = GeoCoder.newInstance();
    private PoiSearch mPoiSearch = PoiSearch.newInstance();
    /**
     * Last chosen point. The geocode callback reads it to place the marker and centre the camera.
     */
    private LatLng currentPt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 父类onCreate里的签到查询回调会用到context和ll_menu3，回调晚于注入
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        drawerinit();
        // The map is taken from the injected view here, before initListener and the geocode
        // callback use mBaiduMap.
        mBaiduMap = mMapView.getMap();
        geoCoder.setOnGetGeoCodeResultListener(geolistener);
        mPoiSearch.setOnGetPoiSearchResultListener(getPoisLis);
        // 隐藏百度Logo
        View child = mMapView.getChildAt(1);
        if (child != null
                && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // 隐藏百度比例尺
        mMapView.showScaleControl(false);
        initListener();
        setWindowStatus();
        // If a point is already set in BaseConst, the map opens on it. Otherwise it starts at the
        // city shown in tv_city, located by a POI search.
        if (BaseConst.isZdOk()) {
            currentPt = new LatLng(BaseConst.BD_latitude, BaseConst.BD_lontitude);
            updateMapState();
        } else {
            searchCity(tv_city.getText().toString());
        }
        tv_zd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),
                        NewIndexZdActivity.class);
                startActivityForResult(intent, BaseConst.ZD_CODE);
            }
        });
        tv_city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), CityActivity.class);
                startActivityForResult(intent, BaseConst.CITY_CODE);
            }
        });
        bt_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next is refused until a point exists. The coordinates passed on come from
                // BaseConst, not from currentPt.
                if (!BaseConst.isZdOk()) {
                    CommonUtil.alter("请先选择装点");
                } else {
                    Intent intent = new Intent(getBaseContext(),
                            NewIndex1Activity.class);
                    intent.putExtra("latitude", BaseConst.BD_latitude);
                    intent.putExtra("longitude", BaseConst.BD_lontitude);
                    startActivity(intent);
                }
            }
        });
        iv_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The drawer opens only when a server key is present, and the user's name is
                // filled in first. An empty key sends the user to login instead.
                if (FormatUtil.isNoEmpty(getServerKey())) {
                    showUser();
                    drawer_layout.openDrawer(Gravity.START);
                } else {
                    toLogin();
                }
            }
        });
        // An isLogin extra equal to 1 sends the user straight to login when this screen opens.
        if ("1".equals(getIntent().getStringExtra("isLogin"))) {
            toLogin();
        }
    }

    private void showUser() {
        // Any failure, such as a cached user that is not JSON or has no realname, is caught and
        // leaves the label unchanged.
        try {
            tv_username.setText(FormatUtil.toString(getUserInfo().get("realname")));
        } catch (Exception e) {
        }
    }

    private void searchCity(String city) {
        // Searches the city for a fixed keyword and asks for up to 30 results on page 0.
        mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city)
                .keyword("市政府").pageNum(0).pageCapacity(30));
    }

    OnGetGeoCoderResultListener geolistener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult arg0) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A null or failed answer changes nothing, so the previous address, marker and
            // BaseConst values stay.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                BaseConst.BD_Country = result.getAddressDetail().countryName;
                BaseConst.BD_Province = result.getAddressDetail().province;
                BaseConst.BD_city = result.getAddressDetail().city;
                BaseConst.BD_District = result.getAddressDetail().district;
                // The street number is appended with no separator. tv_zd joins the same parts and
                // adds the business circle.
                BaseConst.Bd_Street = result.getAddressDetail().street
                        + result.getAddressDetail().streetNumber;
                // The stored coordinates come from the geocode result, while the marker and camera
                // below use currentPt.
                BaseConst.BD_latitude = result.getLocation().latitude;
                BaseConst.BD_lontitude = result.getLocation().longitude;

                tv_zd.setText(result.getAddressDetail().city
                        + result.getAddressDetail().district
                        + result.getAddressDetail().street
                        + result.getAddressDetail().streetNumber
                        + result.getBusinessCircle());
                tv_city.setText(result.getAddressDetail().city);
                MarkerOptions ooA = new MarkerOptions().position(currentPt)
                        .icon(bdA);
                // Clearing first keeps exactly one marker on the map, and every placement uses the
                // fixed zoom level 18.
                mBaiduMap.clear();
                mBaiduMap.addOverlay(ooA);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(currentPt).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
            }
        }

    };
    OnGetPoiSearchResultListener getPoisLis = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult result) {
            // Only null and RESULT_NOT_FOUND are handled here. Other error codes fall through to
            // the empty-list check.
            if (result == null
                    || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Log.e("OnGetPoiSearchResultListener", "搜索不到当前地址");
                return;
            }
            List<PoiInfo> poiList = result.getAllPoi();
            if (poiList == null || poiList.size() < 1) {
                Log.e("OnGetPoiSearchResultListener", "搜索不到当前地址");
            } else {
                // Only the first of the up to 30 hits is used. Its location follows the same
                // reverse-geocode path as a map tap.
                currentPt = poiList.get(0).location;
                updateMapState();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult arg0) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult arg0) {

        }
    };

    private void initListener() {
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                currentPt = point;
                updateMapState();
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // A POI tap uses the POI's own position rather than the tapped point.
                currentPt = poi.getPosition();
                updateMapState();
                return false;
            }
        });
    }

    private void updateMapState() {
        // Nothing changes on screen here. The work happens when geolistener receives the answer.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentPt));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by resultCode, not requestCode. ZD_CODE carries latitude and
        // longitude extras, CITY_CODE carries a city name, and any other code goes to the parent.
        if (resultCode == BaseConst.ZD_CODE) {
            Bundle bundle = data.getExtras();
            currentPt = new LatLng(bundle.getDouble("latitude"),
                    bundle.getDouble("longitude"));
            updateMapState();
        } else if (resultCode == BaseConst.CITY_CODE) {
            String city = data.getStringExtra("city");
            tv_city.setText(city);
            // The label changes at once, but the map moves only after both the POI search and the
            // following reverse geocode succeed.
            searchCity(city);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        // Pause, resume and destroy are forwarded so the MapView follows the activity's lifecycle.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        // GeoCoder and PoiSearch were created with this activity, so they are destroyed with it.
        geoCoder.destroy();
        mPoiSearch.destroy();
        super.onDestroy();
    }
}
