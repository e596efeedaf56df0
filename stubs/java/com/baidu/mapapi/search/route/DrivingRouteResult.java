// Stand-in for the Baidu map SDK's DrivingRouteResult (not served by any registry): the route lines a driving search found.
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {

	private final List<DrivingRouteLine> lines;

	DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> lines) {
		super(error);
		this.lines = lines;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return lines;
	}
}
