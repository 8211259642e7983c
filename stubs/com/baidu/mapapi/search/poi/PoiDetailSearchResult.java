// Stand-in for the Baidu Map SDK's PoiDetailSearchResult (the SDK is not served here); only a
// listener parameter type.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
