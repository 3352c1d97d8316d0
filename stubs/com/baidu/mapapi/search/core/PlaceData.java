// Part of the stand-in for the Baidu map SDK's search services (not served): the places they answer from
// (com/baidu/mapapi/places.json on the class path) and the delivery of answers on the main thread.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class PlaceData {
    private static List<JSONObject> places;

    public static synchronized List<JSONObject> all() {
        if (places == null) {
            places = new ArrayList<JSONObject>();
            InputStream in = PlaceData.class.getResourceAsStream("/com/baidu/mapapi/places.json");
            if (in != null) {
                String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                for (Object o : JSON.parseArray(text)) {
                    places.add((JSONObject) o);
                }
            }
        }
        return places;
    }

    public static String address(JSONObject p) {
        return p.getString("district") + p.getString("street") + p.getString("streetNumber");
    }

    // "北京" and "北京市" name the same city
    public static boolean inCity(JSONObject p, String city) {
        String c = p.getString("city");
        return city != null && city.length() > 0 && (c.startsWith(city) || city.startsWith(c));
    }

    // answers come later, as from the real service
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
