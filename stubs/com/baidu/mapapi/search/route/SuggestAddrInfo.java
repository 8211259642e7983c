// Stand-in for the Baidu Map SDK's SuggestAddrInfo (the SDK is not served here): the places an
// ambiguous route start or end could mean; null for an end that was clear.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class SuggestAddrInfo {
    List<PoiInfo> suggestStartNode;
    List<PoiInfo> suggestEndNode;

    public List<PoiInfo> getSuggestStartNode() {
        return suggestStartNode;
    }

    public List<PoiInfo> getSuggestEndNode() {
        return suggestEndNode;
    }
}
