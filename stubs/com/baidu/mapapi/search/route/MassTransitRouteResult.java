// Stand-in for the Baidu Map SDK's MassTransitRouteResult (the SDK is not served here); the route
// stand-in never sends one, as the code plans no such route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
