// Stand-in for the Baidu location SDK, which no registry serves: how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** Device positioning (GPS, and the network provider when no GPS fix is had). */
		Device_Sensors
	}

	LocationMode locationMode = LocationMode.Device_Sensors;
	/** Coordinates are reported as the device gives them whatever type is asked for. */
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between reports; below 1000 only one report is made. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
