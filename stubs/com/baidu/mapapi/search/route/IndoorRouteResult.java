// Stand-in for the Baidu Map SDK's IndoorRouteResult (the SDK is not served here); the route
// stand-in never sends one, as the code plans no such route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
