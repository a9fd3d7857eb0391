package com.evrotia.go.backup.pro;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class implementing {@link Parcelable.Creator} that reads
 * {@link ParcelableAction} instances from parcels.
 *
 * @see Parcelable.Creator
 * @see ParcelableAction
 */
final class ParcelableActionCreator implements Parcelable.Creator<ParcelableAction> {

    /**
     * Delegates to readAction; the result may be null.
     */
    @Override
    public ParcelableAction createFromParcel(Parcel in) {
        return readAction(in);
    }

    @Override
    public ParcelableAction[] newArray(int size) {
        return newActionArray(size);
    }

    /**
     * Return a new ParcelableAction instance from given parcel, or null if no
     * action has been written in this parcel.
     */
    public ParcelableAction readAction(Parcel in) {
        ParcelableAction action = null;
        // The leading int is the type tag, and the writer must use the same tags. Tag 0 means no
        // action. Tags 1 and 4 read more data; tags 2 and 3 carry none.
        final int type = in.readInt();
        switch (type) {
            case 0: {
                action = null;
                break;
            }
            case 1: {
                action = ParcelableAction.DeleteFileAction.fromParcel(in);
                break;
            }
            case 2: {
                action = new ParcelableAction.ReleaseBackupableRecordAction();
                break;
            }
            case 3: {
                action = new ParcelableAction.RebootAction();
                break;
            }
            case 4: {
                action = ParcelableAction.DeleteRecordAction.fromParcel(in);
                break;
            }
            default: {
                // Any unknown tag fails at once instead of leaving the rest of the parcel misread.
                throw new IllegalArgumentException("Unknown ParcelableAction type: " + type);
            }
        }
        return action;
    }

    /**
     * Create an array of ParcelableAction instances, each elements of which has
     * been set to null.
     */
    public ParcelableAction[] newActionArray(int size) {
        // Needed by Parcelable.Creator when reading arrays; the caller fills the slots.
        return new ParcelableAction[size];
    }
}
