// Stand-in for the Baidu map SDK's MKOLUpdateElement (not served by any registry): the state of one city's offline map.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

	public static final int DOWNLOADING = 1;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;

	public String cityName;
	public int status;
	public int ratio;
}
