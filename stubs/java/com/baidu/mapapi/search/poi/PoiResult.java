// Stand-in for the Baidu map SDK's PoiResult (not served by any registry): the places a city search found.
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> pois;

	/** pois is null when nothing was found (error RESULT_NOT_FOUND). */
	PoiResult(ERRORNO error, List<PoiInfo> pois) {
		super(error);
		this.pois = pois;
	}

	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
