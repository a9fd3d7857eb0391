/*
 * Rebuilds VersionInfo objects from a parcel for VersionInfo.CREATOR and sizes arrays of them.
 */
package com.evrotia.go.backup.pro.net.version;

import android.os.Parcel;
import android.os.Parcelable;

class VersionInfoCreator implements Parcelable.Creator<VersionInfo> {

	@Override
	public VersionInfo createFromParcel(Parcel source) {
		return new VersionInfo(source);
	}

	@Override
	public VersionInfo[] newArray(int size) {
		return new VersionInfo[size];
	}
}
