// Stand-in for the Baidu map SDK's MarkerOptions (not served): drawn as a small filled pin at its position.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private static final float SIZE = 24;
    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;
    private boolean draggable;
    private float anchorX = 0.5f, anchorY = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    // fractions of the icon's size; values outside 0..1 are ignored
    public MarkerOptions anchor(float anchorX, float anchorY) {
        if (anchorX >= 0 && anchorX <= 1 && anchorY >= 0 && anchorY <= 1) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
        return this;
    }

    /**
     * This stub draws a fixed red pin and ignores icon, zIndex and draggable, while the real SDK
     * draws the icon bitmap, orders markers by zIndex and lets draggable ones be moved.
     */
    @Override
    void draw(Canvas canvas, MapView map) {
        if (position == null) {
            return;
        }
        PointF p = map.toScreen(position);
        float cx = p.x + (0.5f - anchorX) * SIZE, cy = p.y + (0.5f - anchorY) * SIZE;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(230, 60, 50));
        canvas.drawCircle(cx, cy, SIZE / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, SIZE / 5, paint);
    }
}
