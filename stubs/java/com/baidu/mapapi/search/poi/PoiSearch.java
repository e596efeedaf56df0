// Stand-in for the Baidu map SDK's PoiSearch (not served by any registry): searches a place list file.
// The file is named by system property baidu.places (default stubs/places.txt; lines "name|address|city|lat|lon",
// # starts a comment); answers come on the main looper.
package com.baidu.mapapi.search.poi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	/** Releases the search: no answer comes after it. */
	public void destroy() {
		listener = null;
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * A place matches when its city starts with the option's city ("北京" or "北京市" finds 北京市) and its name or
	 * address holds the keyword; an empty keyword matches nothing.
	 */
	public boolean searchInCity(PoiCitySearchOption option) {
		final List<PoiInfo> found = new ArrayList<PoiInfo>();
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		if (keyword.length() > 0) {
			for (PoiInfo poi : places()) {
				if (poi.city.startsWith(option.city == null ? "" : option.city)
						&& (poi.name.contains(keyword) || poi.address.contains(keyword)))
					found.add(poi);
			}
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetPoiResult(found.isEmpty()
							? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
							: new PoiResult(SearchResult.ERRORNO.NO_ERROR, found));
			}
		});
		return true;
	}

	private static List<PoiInfo> places() {
		List<PoiInfo> places = new ArrayList<PoiInfo>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(System.getProperty("baidu.places", "stubs/places.txt")), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().length() == 0 || line.startsWith("#"))
						continue;
					String[] f = line.split("\\|");
					PoiInfo poi = new PoiInfo();
					poi.name = f[0];
					poi.address = f[1];
					poi.city = f[2];
					poi.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
					places.add(poi);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return places;
	}
}
