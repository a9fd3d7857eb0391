/*
 * Parcelable.Creator for BackupPlan. The untyped interface methods delegate to typed helpers that
 * call the Parcel constructor or allocate a BackupPlan array of the given size.
 */
package com.evrotia.go.backup.pro.schedules;

import android.os.Parcel;
import android.os.Parcelable;

final class BackupPlanCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return fromParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createPlanArray(size);
	}

	public BackupPlan fromParcel(Parcel source) {
		return new BackupPlan(source);
	}

	public BackupPlan[] createPlanArray(int size) {
		return new BackupPlan[size];
	}

}
