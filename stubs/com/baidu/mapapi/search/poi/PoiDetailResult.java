// Stand-in for the Baidu Map SDK's PoiDetailResult (the SDK is not served here); the POI search
// stand-in never sends one, as the code asks for no details.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    String address;

    public String getAddress() {
        return address;
    }
}
