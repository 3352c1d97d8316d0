// Stand-in for the Baidu map SDK's OverlayOptions (not served): what to draw; each kind draws itself on the MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class OverlayOptions {

    abstract void draw(Canvas canvas, MapView map);
}
