// Stand-in for the Baidu map SDK's Overlay (not served): a thing added to the map.
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
