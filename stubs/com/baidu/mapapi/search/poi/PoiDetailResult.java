// Stand-in for the Baidu map SDK's PoiDetailResult (not served); detail search is not called.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
