// Stand-in for the Baidu map SDK's Polyline (not served): the overlay a PolylineOptions adds.
package com.baidu.mapapi.map;

public class Polyline extends Overlay {

    Polyline(PolylineOptions options) {
        super(options);
    }
}
