package com.melneza.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order is latitude then longitude; the Parcel constructor must read in the same order
 * writeToParcel writes.
 */
public class LatLng implements Parcelable {
	/**
	 * Latitude, in degrees.
	 */
	public double latitude;
	
	/**
	 * Longitude, in degrees.
	 */
	public double longitude;
	
	/**
	 * The first argument is latitude and the second longitude; swapping them is not detected.
	 */
	public LatLng(double paramDouble1, double paramDouble2) {
		this.latitude = paramDouble1;
		this.longitude = paramDouble2;
	}
	
	public LatLng(Parcel paramParcel) {
		this.latitude = paramParcel.readDouble();
		this.longitude = paramParcel.readDouble();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeDouble(this.latitude);
		paramParcel.writeDouble(this.longitude);
	}
    
}
