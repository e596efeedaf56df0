// Stand-in for the Baidu map SDK's PoiDetailResult (not served by any registry): a parameter type only; no detail search is made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	PoiDetailResult(ERRORNO error) {
		super(error);
	}
}
