// Stand-in for the Baidu map SDK's MapView (not served): no tiles, a plain background with the overlays drawn
// by a linear projection from the map's centre and zoom; a tap reports the point under the finger.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    // no scale bar is drawn
    public void showScaleControl(boolean show) {
    }

    /**
     * These lifecycle methods are empty in this stub, while the real MapView pauses, resumes and
     * releases its map rendering in them.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    private double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, map.zoom));
    }

    PointF toScreen(LatLng p) {
        double d = degreesPerPixel();
        return new PointF((float) (getWidth() / 2.0 + (p.longitude - map.target.longitude) / d),
                (float) (getHeight() / 2.0 - (p.latitude - map.target.latitude) / d));
    }

    LatLng fromScreen(float x, float y) {
        double d = degreesPerPixel();
        return new LatLng(map.target.latitude - (y - getHeight() / 2.0) * d,
                map.target.longitude + (x - getWidth() / 2.0) * d);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF1EEE8);
        for (Overlay o : map.overlays) {
            if (o instanceof Polyline) {
                o.options.draw(canvas, this);
            }
        }
        for (Overlay o : map.overlays) {
            if (!(o instanceof Polyline)) {
                o.options.draw(canvas, this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger lift reports a click here even after a drag, while the real MapView pans and
        // zooms on gestures.
        if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
            map.clickListener.onMapClick(fromScreen(event.getX(), event.getY()));
        }
        return true;
    }
}
