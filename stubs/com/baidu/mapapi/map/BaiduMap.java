// Stand-in for the Baidu map SDK's BaiduMap (not served): the overlays, centre and zoom a MapView shows.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12;
    OnMapClickListener clickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * Only polylines get an Overlay subclass in this stub, unlike the real SDK, which returns a
     * Marker for MarkerOptions and a Text for TextOptions.
     */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options instanceof PolylineOptions ? new Polyline((PolylineOptions) options) : new Overlay(options);
        overlays.add(o);
        view.invalidate();
        return o;
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.status.target != null) {
            target = update.status.target;
        }
        if (update.status.zoom > 0) {
            zoom = update.status.zoom;
        }
        view.invalidate();
    }

    // no animation: the new status applies at once
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }
}
