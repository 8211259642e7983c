// Part of the Baidu Map SDK stand-in (the SDK is not served here): what the route results share,
// the found lines or, for an ambiguous start or end, the suggested places.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

abstract class PlanResult<L extends RouteLine<?>> extends SearchResult {
    List<L> routeLines;
    SuggestAddrInfo suggestAddrInfo;

    public List<L> getRouteLines() {
        return routeLines;
    }

    public SuggestAddrInfo getSuggestAddrInfo() {
        return suggestAddrInfo;
    }
}
