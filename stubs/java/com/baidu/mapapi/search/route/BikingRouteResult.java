// Stand-in for the Baidu map SDK's BikingRouteResult (not served by any registry): a parameter type only; no such search is made.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {

	BikingRouteResult(ERRORNO error) {
		super(error);
	}
}
