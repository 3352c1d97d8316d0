// Stand-in for the Baidu map SDK's GeoCoder (not served): a reverse geocode answers with the nearest known place.
package com.baidu.mapapi.search.geocode;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * This stub answers from the local PlaceData list, not Baidu's web service: the nearest place, by
 * flat distance with longitude scaled by cos(latitude), fills the result, which goes to the
 * listener through PlaceData.post.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng at = option.location;
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JSONObject p : PlaceData.all()) {
            double dy = p.getDoubleValue("lat") - at.latitude;
            double dx = (p.getDoubleValue("lng") - at.longitude) * Math.cos(Math.toRadians(at.latitude));
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                best = p;
            }
        }
        if (best == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            ReverseGeoCodeResult.AddressComponent a = new ReverseGeoCodeResult.AddressComponent();
            a.countryName = best.getString("country");
            a.province = best.getString("province");
            a.city = best.getString("city");
            a.district = best.getString("district");
            a.street = best.getString("street");
            a.streetNumber = best.getString("streetNumber");
            result.addressDetail = a;
            result.location = at;
            result.businessCircle = best.getString("businessCircle");
        }
        PlaceData.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
