/*
 * Rebuilds ResultBean objects from a Parcel: the two Parcelable hooks hand off to createResult and
 * newResultArray, which build one bean from the parcel or an empty array.
 */
package com.evrotia.go.backup.pro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Internal class used to unparcel a {@link ResultBean}.
 */
final class ResultBeanCreator implements Parcelable.Creator {
	@Override
	public ResultBean createFromParcel(Parcel source) {
		return createResult(source);
	}

	@Override
	public ResultBean[] newArray(int size) {
		return newResultArray(size);
	}

	public ResultBean createResult(Parcel source) {
		return new ResultBean(source);
	}

	public ResultBean[] newResultArray(int size) {
		// Every slot starts out null, so the caller must fill the array itself.
		return new ResultBean[size];
	}
}
