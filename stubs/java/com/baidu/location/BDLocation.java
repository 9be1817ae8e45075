// Stand-in for the Baidu location SDK, which no registry serves: one position report (coordinates as the device
// gives them, no conversion).
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCacheLocation = 65;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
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

	/** There is no geocoder here: the address is "latitude,longitude" when one was asked for, else null. */
	public String getAddrStr() {
		return addrStr;
	}
}
