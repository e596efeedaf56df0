// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one location fix with its address parts.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String cityCode;
	private final String city;
	private final String district;
	private final String street;

	BDLocation(int locType, double latitude, double longitude, float radius, String cityCode, String city,
			String district, String street) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.cityCode = cityCode;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** There is no compass here: always 0 (north). */
	public float getDirection() {
		return 0f;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	/** The full address, country first, e.g. "中国北京市东城区长安街"; null without a fix. */
	public String getAddrStr() {
		return city == null ? null : "中国" + city + district + street;
	}
}
