// Stand-in for the Baidu map SDK's BitmapDescriptor (not served): names a marker icon resource.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
