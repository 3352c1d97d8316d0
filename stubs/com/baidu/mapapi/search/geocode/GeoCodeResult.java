// Stand-in for the Baidu map SDK's GeoCodeResult (not served); address-to-point search is not called.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
