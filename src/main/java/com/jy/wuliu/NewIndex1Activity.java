/*
 * Lets the user pick the unloading point on a map and stores its address in shared BaseConst
 * fields. The point can come from the launching Intent's coordinates, a tap on the map, a picker
 * screen's result, or the first hit of a city search. Each of these sets currentPt and calls
 * updateMapState, and the reply to that reverse geocode writes the BDX fields, updates the labels
 * and recenters a single marker. Two buttons check that both points are set and clear the shared
 * contact and phone fields. One then opens IndexActivity; the other opens LogisticLineActivity
 * with province-city-district route strings.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

@ContentView(R.layout.activity_new_index1)
public class NewIndex1Activity extends BaseActivity {

    /**
     * Loaded once when the activity object is built and reused for every marker drawn.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.dingwei);
    @ViewInject(R.id.bmapView)
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    @ViewInject(R.id.tv_zd)
    private TextView tv_zd;
    /**
     * Created with the activity, given their listeners in onCreate before the first lookup, and
     * released in onDestroy.
     */
    private GeoCoder geoCoder = GeoCoder.newInstance();
    private PoiSearch mPoiSearch = PoiSearch.newInstance();
    /**
     * The currently chosen point. Every path that changes it calls updateMapState, and the geocode
     * reply reads it again to place the marker, so a change made before the reply arrives puts the
     * marker at the newer point.
     */
    private LatLng currentPt;
    @ViewInject(R.id.bt_next)
    private Button bt_next;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_xd)
    private TextView tv_xd;
    @ViewInject(R.id.iv_left)
    private ImageView iv_left;
    @ViewInject(R.id.iv_newlist)
    private ImageView iv_newlist;
    @ViewInject(R.id.bt_cyj)
    private Button bt_cyj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent = getIntent();
        // Falls back to 0.0, 0.0 when the caller passes no coordinates.
        currentPt = new LatLng(intent.getDoubleExtra("latitude", 0.0),
                intent.getDoubleExtra("longitude", 0.0));
        mBaiduMap = mMapView.getMap();
        // Both listeners are attached before updateMapState below starts the first lookup, so that
        // lookup's reply is handled.
        geoCoder.setOnGetGeoCodeResultListener(geolistener);
        mPoiSearch.setOnGetPoiSearchResultListener(getPoisLis);
        // 隐藏百度Logo
        View child = mMapView.getChildAt(1);
        // Only the child at index 1 is hidden, and only when it is an ImageView or ZoomControls.
        if (child != null
                && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // 隐藏百度比例尺
        mMapView.showScaleControl(false);
        // Reverse geocodes the launch point, which fills the unloading fields and draws the first
        // marker.
        updateMapState();
        initListener();
        setWindowStatus();
        // The loading-point label is built from BD fields that this screen reads but never writes.
        tv_zd.setText(BaseConst.BD_District + BaseConst.Bd_Street);
        tv_xd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extra "toxd" = "1" is sent to NewIndexZdActivity; the chosen point comes
                // back through onActivityResult.
                Intent intent = new Intent(getBaseContext(),
                        NewIndexZdActivity.class);
                intent.putExtra("toxd", "1");
                startActivityForResult(intent, BaseConst.XD_CODE);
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
                // The unloading point is checked first, so when both points are missing only its
                // message appears.
                if (!BaseConst.isXdOk()) {
                    CommonUtil.alter("请先选择卸点");
                } else if (!BaseConst.isZdOk()) {
                    CommonUtil.alter("请先选择装点");
                } else {
                    // Clearing these four shared fields means later screens, such as
                    // LogisticSaveActivity's prefill, start with empty contact and phone values.
                    BaseConst.BD_oncontact = "";
                    BaseConst.BD_onphone = "";
                    BaseConst.BDX_downcontact = "";
                    BaseConst.BDX_downphone = "";
                    Intent intent = new Intent(getBaseContext(),
                            IndexActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_newlist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), NewListActivity.class);
                startActivity(intent);
            }
        });
        bt_cyj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!BaseConst.isXdOk()) {
                    CommonUtil.alter("请先选择卸点");
                } else if (!BaseConst.isZdOk()) {
                    CommonUtil.alter("请先选择装点");
                } else {
                    // Joins the shared fields with dashes, so province A, city B and district C
                    // give "A-B-C" before FormatUtil.trim runs.
                    String origin = FormatUtil.trim(BaseConst.BD_Province + "-" + BaseConst.BD_city + "-" + BaseConst.BD_District);
                    String destination = FormatUtil.trim(BaseConst.BDX_Province + "-" + BaseConst.BDX_city +
                            "-" + BaseConst.BDX_District);

                    BaseConst.BD_oncontact = "";
                    BaseConst.BD_onphone = "";
                    BaseConst.BDX_downcontact = "";
                    BaseConst.BDX_downphone = "";
                    Intent intent = new Intent(getBaseContext(), LogisticLineActivity.class);
                    intent.putExtra("origin", origin);
                    intent.putExtra("destination", destination);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    OnGetGeoCoderResultListener geolistener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult arg0) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Only an error-free result changes anything; on any other result the previous labels,
            // marker and BDX values stay as they were.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                BaseConst.BDX_Country = result.getAddressDetail().countryName;
                BaseConst.BDX_Province = result.getAddressDetail().province;
                BaseConst.BDX_city = result.getAddressDetail().city;
                BaseConst.BDX_District = result.getAddressDetail().district;
                // The street and its number are joined with no separator.
                BaseConst.BdX_Street = result.getAddressDetail().street
                        + result.getAddressDetail().streetNumber;
                BaseConst.BDX_latitude = result.getLocation().latitude;
                BaseConst.BDX_lontitude = result.getLocation().longitude;

                // The label adds the business circle after the street number.
                tv_xd.setText(result.getAddressDetail().city
                        + result.getAddressDetail().district
                        + result.getAddressDetail().street
                        + result.getAddressDetail().streetNumber
                        + result.getBusinessCircle());
                tv_city.setText(result.getAddressDetail().city);
                // The marker is placed at currentPt, while the stored coordinates above come from
                // result.getLocation().
                MarkerOptions ooA = new MarkerOptions().position(currentPt)
                        .icon(bdA);
                // clear removes the previous marker, so only one is shown; the camera then
                // animates to the point at zoom 18.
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
            // Only a null result or RESULT_NOT_FOUND is logged here; other error codes fall
            // through to the list check.
            if (result == null
                    || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Log.e("OnGetPoiSearchResultListener",
                        "搜索不到当前地址");
                return;
            }
            List<PoiInfo> poiList = result.getAllPoi();
            if (poiList == null || poiList.size() < 1) {
                Log.e("OnGetPoiSearchResultListener",
                        "搜索不到当前地址");
                return;
            } else {
                // The first hit becomes the new point and is reverse geocoded like a tap.
                PoiInfo poi = poiList.get(0);
                currentPt = poi.location;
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
        // Both a plain tap and a tap on a map POI replace currentPt and start a new lookup.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                currentPt = point;
                updateMapState();
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                currentPt = poi.getPosition();
                updateMapState();
                return false;
            }
        });
    }

    private void updateMapState() {
        // The only place a lookup starts; its result is handled asynchronously in geolistener.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentPt));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by resultCode, not requestCode, so it depends on the code the child
        // screen finishes with; any other code is ignored.
        if (resultCode == BaseConst.XD_CODE) {
            Bundle bundle = data.getExtras();
            currentPt = new LatLng(bundle.getDouble("latitude"),
                    bundle.getDouble("longitude"));
            updateMapState();
        } else if (resultCode == BaseConst.CITY_CODE) {
            Bundle bundle = data.getExtras();
            tv_city.setText(bundle.getString("city"));
            // Searches the chosen city for a fixed keyword, first page, up to 30 results;
            // getPoisLis then moves the point to the first hit.
            mPoiSearch.searchInCity((new PoiCitySearchOption()).city(
                    bundle.getString("city")).keyword("市政府").pageNum(0).pageCapacity(30));
        }
    }

    @Override
    protected void onPause() {
        // Forwarded so the map view pauses and resumes together with the activity.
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
        // Releases the map view and both search objects before the parent's onDestroy runs.
        mMapView.onDestroy();
        geoCoder.destroy();
        mPoiSearch.destroy();
        super.onDestroy();
    }
}
