/*
 * A Parcelable app record. Equality and hash code depend only on nAppID, so two instances with the
 * same id count as one entry in sets and map keys.
 */
package com.melneza.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用中心的应用（ResultObj.AppList）。两个App的nAppID相同即视为同一个应用。
 */
public class App extends Organization implements Parcelable {
	public int nAppID;
	public String strAppUrl;
	public String strDesc;
	public String strImgUrl;
	public String strMyPrivilege;
	public String strName;
	public String strOptionalPrivilege;
	public String strPrivilege;

	public App() {
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them; any new field has to go
	 * in the same position in both methods.
	 */
	protected App(Parcel in) {
		nAppID = in.readInt();
		strAppUrl = in.readString();
		strDesc = in.readString();
		strImgUrl = in.readString();
		strMyPrivilege = in.readString();
		strName = in.readString();
		strOptionalPrivilege = in.readString();
		strPrivilege = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nAppID);
		dest.writeString(strAppUrl);
		dest.writeString(strDesc);
		dest.writeString(strImgUrl);
		dest.writeString(strMyPrivilege);
		dest.writeString(strName);
		dest.writeString(strOptionalPrivilege);
		dest.writeString(strPrivilege);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<App> CREATOR = new Creator<App>() {
		@Override
		public App createFromParcel(Parcel in) {
			return new App(in);
		}

		@Override
		public App[] newArray(int size) {
			return new App[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		// Any non-App argument, including null, gives false; subclasses of App still compare by
		// id.
		return o instanceof App && ((App) o).nAppID == nAppID;
	}

	@Override
	public int hashCode() {
		return nAppID;
	}
}
