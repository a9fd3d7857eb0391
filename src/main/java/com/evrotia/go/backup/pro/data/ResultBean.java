/*
 * Holds one entry's result and can be passed in a Parcel. writeToParcel writes success as an int,
 * then description, then message, and the Parcel constructor must read them in that same order.
 */
package com.evrotia.go.backup.pro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of one entry: whether it succeeded, its name and the reason shown for it.
 */
public class ResultBean implements Parcelable {

	public static final Parcelable.Creator CREATOR = new ResultBeanCreator();

	public boolean success;

	public String description;

	public String message;

	public ResultBean() {
	}

	ResultBean(Parcel source) {
		// Any non-zero int reads as true, which matches the 1 or 0 that writeToParcel writes.
		success = source.readInt() != 0;
		description = source.readString();
		message = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(success ? 1 : 0);
		dest.writeString(description);
		dest.writeString(message);
	}
}
