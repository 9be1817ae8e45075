/*
 * Holds a latitude and longitude pair in degrees and flattens it into a Parcel.
 */
package com.melneza.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLng implements Parcelable {
	/**
	 * Latitude, in degrees.
	 */
	public double latitude;
	
	/**
	 * Longitude, in degrees.
	 */
	public double longitude;
	
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/**
	 * Reads the two doubles in the same order writeToParcel writes them, latitude first; changing
	 * either order swaps the values.
	 */
	public LatLng(Parcel in) {
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
	}
    
}
