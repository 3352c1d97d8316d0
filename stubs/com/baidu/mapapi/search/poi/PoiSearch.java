// Stand-in for the Baidu map SDK's PoiSearch (not served): searches the known places of a city by name or address.
package com.baidu.mapapi.search.poi;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub searches the local PlaceData list, not Baidu's service: places in the city whose name
 * or address contains the keyword are paged by pageNum and pageCapacity; when none are in the
 * city, the other cities holding matches come back under AMBIGUOUS_KEYWORD.
 */
public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final PoiResult result = new PoiResult();
        String key = option.keyword == null ? "" : option.keyword;
        List<JSONObject> found = new ArrayList<JSONObject>();
        List<String> otherCities = new ArrayList<String>();
        for (JSONObject p : PlaceData.all()) {
            if (!p.getString("name").contains(key) && !PlaceData.address(p).contains(key)) {
                continue;
            }
            if (PlaceData.inCity(p, option.city)) {
                found.add(p);
            } else if (!otherCities.contains(p.getString("city"))) {
                otherCities.add(p.getString("city"));
            }
        }
        if (!found.isEmpty()) {
            int from = option.pageNum * option.pageCapacity;
            for (int i = from; i < found.size() && i < from + option.pageCapacity; i++) {
                JSONObject p = found.get(i);
                PoiInfo info = new PoiInfo();
                info.name = p.getString("name");
                info.city = p.getString("city");
                info.address = PlaceData.address(p);
                info.location = new LatLng(p.getDoubleValue("lat"), p.getDoubleValue("lng"));
                result.pois.add(info);
            }
        } else if (!otherCities.isEmpty()) {
            result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
            for (String c : otherCities) {
                CityInfo ci = new CityInfo();
                ci.city = c;
                result.suggestCities.add(ci);
            }
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        PlaceData.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
