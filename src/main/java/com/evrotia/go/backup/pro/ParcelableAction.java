/*
 * Subclasses are written to a Parcel as a leading int tag followed by their own fields. The
 * creator reads the tag and then the fields in the same order. Adding a field therefore means
 * changing writeToParcel, fromParcel and ParcelableActionCreator together, or the reads go out of
 * step.
 */
package com.evrotia.go.backup.pro;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.model.BackupManager;

/**
 * An action handed to the report screen, which runs it when the user picks it. Each type writes
 * the tag that ParcelableActionCreator reads first: 1 delete file, 2 release record, 3 reboot,
 * 4 delete record.
 */
public abstract class ParcelableAction implements Parcelable {

	/**
	 * Android looks up this static field by name when it unparcels an action. It returns the
	 * subclass that matches the tag.
	 */
	public static final Parcelable.Creator<ParcelableAction> CREATOR = new ParcelableActionCreator();

	abstract void execute();

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	/**
	 * Deletes a file or folder, e.g. the folder of a discarded backup.
	 */
	static class DeleteFileAction extends ParcelableAction {
		final String path;

		DeleteFileAction(String path) {
			this.path = path;
		}

		static DeleteFileAction fromParcel(Parcel in) {
			// Reads only what writeToParcel wrote after the tag, so the creator must already have
			// consumed the tag.
			return new DeleteFileAction(in.readString());
		}

		@Override
		void execute() {
			AppUtils.deletePath(path);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(1);
			dest.writeString(path);
		}
	}

	/**
	 * Lets the backup manager drop the record of the backup task that has run.
	 */
	static class ReleaseBackupableRecordAction extends ParcelableAction {
		@Override
		void execute() {
			BackupManager.getInstance().cancelCurrentTask();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// No fields follow the tag, so this action needs no fromParcel.
			dest.writeInt(2);
		}
	}

	/**
	 * Reboots the device through the root shell.
	 */
	static class RebootAction extends ParcelableAction {
		@Override
		void execute() {
			try {
				// The array form runs su with -c and reboot as separate arguments, without shell
				// parsing. If su cannot be started, the exception is only printed.
				Runtime.getRuntime().exec(new String[] { "su", "-c", "reboot" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(3);
		}
	}

	/**
	 * Deletes a backup, folder and list entry, by its id.
	 */
	static class DeleteRecordAction extends ParcelableAction {
		/**
		 * The id of a backup as returned by BackupRecord.getId.
		 */
		final long id;

		DeleteRecordAction(long id) {
			this.id = id;
		}

		static DeleteRecordAction fromParcel(Parcel in) {
			return new DeleteRecordAction(in.readLong());
		}

		@Override
		void execute() {
			BackupManager.getInstance().deleteBackupById(id);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(4);
			// Written as a long to match readLong in fromParcel.
			dest.writeLong(id);
		}
	}
}
