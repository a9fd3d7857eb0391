/*
 * Backs up every MMS row under the provider's content URI into one .pdu file per message, and
 * reports progress to the caller's Handler through integer message codes. startBackup checks the
 * parameters and then runs runBackup on the calling thread. runBackup queries the provider, makes
 * the folder, hands the cursor to writeMessages and sends the final status code. writeMessages
 * loads each message through MmsInserter, serializes it with PduReader and writes the bytes; it
 * also closes the cursor. A cancelled flag guarded by lock is checked before each message and
 * again after writing.
 */
package com.evrotia.go.backup.pro.mms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.evrotia.go.backup.pro.mms.telephony.MmsException;
import com.evrotia.go.backup.pro.mms.telephony.MmsInserter;
import com.evrotia.go.backup.pro.mms.telephony.MmsUris;
import com.evrotia.go.backup.pro.mms.telephony.PduMessage;
import com.evrotia.go.backup.pro.mms.telephony.PduReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MmsBackup {
	private boolean cancelled = false;
	private Object lock = new Object();
	private Context context = null;
	private BackupParams params = null;
	private String backupFolderName = "MMS_Backup";
	private String sentBoxId = "2";
	private String draftBoxId = "3";

	/**
	 * Returns false without work when context is null or params lacks a path or handler; otherwise
	 * the whole backup finishes before this returns, and true only means it was started.
	 */
	public boolean startBackup(Context context, BackupParams params) {
		boolean ret = false;
		if (context != null) {
			if (params == null || params.backupPath == null
					|| params.handler == null) {
				ret = false;
			} else {
				ret = true;
			}
			this.context = context;
			this.params = params;
			if (ret) {
				runBackup();
			}
		}
		return ret;
	}

	private void runBackup() {
		// backup started
		params.handler.sendEmptyMessage(4097);

		ContentResolver resolver = context.getContentResolver();
		Uri uri = MmsUris.CONTENT_URI;
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null || cursor.getCount() == 0) {
			// nothing to back up
			Message.obtain(params.handler, 4100)
					.sendToTarget();
			if (cursor != null) {
				cursor.close();
			}
			return;
		} else {
			boolean success = true;
			// No separator is inserted, so backupPath must end with one: "/sdcard/bk/" gives
			// "/sdcard/bk/MMS_Backup".
			String backupFolderPath = params.backupPath + backupFolderName;
			// A failed directory only records the error; writing is still attempted below.
			if (!createDirectory(backupFolderPath)) {
				success = false;
				params.handler.sendEmptyMessage(4102);
			}

			boolean writeFilesOk = writeMessages(cursor, backupFolderPath,
					params.handler);

			if (!writeFilesOk) {
				success = false;
				params.handler.sendEmptyMessage(4102);
			}

			// Cancellation is handled here because a cancelled write loop still breaks out and
			// returns true.
			if (success) {
				synchronized (lock) {
					if (cancelled) {
						success = false;
						// Removes the whole backupPath tree, not only the MMS_Backup subfolder.
						deleteRecursively(new File(params.backupPath));
					}
				}

				if (!success) {
					// backup failed
					params.handler.sendEmptyMessage(4102);
				} else {
					// backup finished
					params.handler.sendEmptyMessage(4098);
				}
			}
		}
	}

	/**
	 * Returns false for a null or empty cursor, and when an exception stops the loop. The cursor
	 * is always closed here, so callers must not reuse it.
	 */
	private boolean writeMessages(Cursor cursor, String backupFolderPath,
			Handler handler) {
		if (cursor == null || cursor.getCount() == 0) {
			return false;
		}

		File file = null;
		// Cached once because the loop walks by index, not by moveToNext's return value.
		final int userMessageCursorCount = cursor.getCount();
		ByteArrayOutputStream byteArrayOutputStream = null;
		FileOutputStream fileOutputStream = null;
		boolean result = false;
		try {
			cursor.moveToFirst();
			for (int i = 0; i < userMessageCursorCount; ++i) {
				synchronized (lock) {
					if (cancelled) {
						break;
					}
				}

				// progress: current message, total count
				Message msg = Message.obtain(handler,
						4099, i + 1,
						userMessageCursorCount);
				msg.sendToTarget();

				int mmsId = cursor.getInt(cursor.getColumnIndex("_id"));
				int date = cursor.getInt(cursor.getColumnIndex("date"));
				int read = cursor.getInt(cursor.getColumnIndex("read"));
				int locked = cursor.getInt(cursor.getColumnIndex("locked"));
				String msgBox = cursor.getString(cursor
						.getColumnIndex("msg_box"));
				// Box "2" with date 1500000000, read 1 and locked 0 gives
				// "S_1500000000(1)[0].pdu"; any box other than 2 or 3 is marked I.
				String filename = backupFolderPath + "/";
				// A null msg_box throws here, which ends the loop and fails the backup.
				if (msgBox.equals(sentBoxId)) {
					filename += "S";
				} else if (msgBox.equals(draftBoxId)) {
					filename += "D";
				} else {
					filename += "I";
				}
				filename += "_";
				filename += date;
				filename += "(" + read + ")[" + locked + "]";
				filename += ".pdu";

				// The file is created before the PDU is loaded, so a message that serializes to no
				// bytes leaves an empty file.
				file = createFile(filename);

				byte[] bytes = null;
				Uri uri = ContentUris.withAppendedId(MmsUris.CONTENT_URI,
						mmsId);
				PduMessage message = MmsInserter.getInstance(
						context.getApplicationContext()).load(uri);
				PduReader reader = new PduReader(
						context.getApplicationContext(), message);
				bytes = reader.read();
				if (bytes != null && bytes.length != 0) {
					byteArrayOutputStream = new ByteArrayOutputStream();
					// Each message opens and closes its own stream; the finally block only sees
					// the last one.
					fileOutputStream = new FileOutputStream(file);
					byteArrayOutputStream.write(bytes);
					byteArrayOutputStream.writeTo(fileOutputStream);
					fileOutputStream.close();
				}

				cursor.moveToNext();
			}
			// Also reached after a cancellation break.
			result = true;
		} catch (MmsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	// Returns true when the directory exists or was created.
	private boolean createDirectory(String path) {
		boolean res = false;
		File dir = new File(path);
		if (!dir.exists()) {
			if (!path.endsWith(File.separator))
				path = path + File.separator;
			if (dir.mkdirs()) {
				res = true;
			}
		}
		// An existing directory counts as success even though mkdirs was not called.
		return res || dir.isDirectory();
	}

	private File createFile(String filename) {
		File file = new File(filename);
		if (!file.exists()) {
			// Only one missing parent level is created.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdir();
			}

			try {
				// A failure is only logged; the File is returned either way.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;
	}

	private void deleteRecursively(File fileOrDirectory) {
		if (!fileOrDirectory.exists()) {
			return;
		}

		if (fileOrDirectory.isFile()) {
			fileOrDirectory.delete();
		} else if (fileOrDirectory.isDirectory()) {
			// Children go first because File.delete removes only empty directories.
			File[] childFiles = fileOrDirectory.listFiles();
			final int length = childFiles.length;
			for (int i = 0; i < length; ++i) {
				deleteRecursively(childFiles[i]);
			}
		}

		fileOrDirectory.delete();
	}
}
