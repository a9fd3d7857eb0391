/*
 * Backs up SMS messages to a file: backup checks the request, doBackup queries the SMS provider
 * through SmsProviderUtil, writeCursor serializes each row with a DataOutputStream, and the file
 * may then be encrypted through AppUtils. Progress and outcome reach the caller only as message
 * codes on the request's Handler, so a true return from backup means only that the request was
 * accepted. The lock guards the cancelled flag, which is checked before each row is written and
 * again after writing finishes, when a set flag deletes the file.
 */
package com.evrotia.go.backup.pro.sms;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SmsBackupWriter {

    private Object lock = new Object();
    private boolean cancelled = false;

    /**
     * Returns false without sending any handler message when the context is null or the request
     * lacks a handler or path; otherwise the whole backup runs synchronously on the caller's
     * thread.
     */
    public boolean backup(Context context, BackupRequest request) {
        boolean result = false;
        if (context != null && isValidRequest(request)) {
            doBackup(context, request);
            result = true;
        }

        return result;
    }

    private boolean isValidRequest(BackupRequest request) {
        return request != null && request.handler != null && request.path != null;
    }

    private void doBackup(Context context, BackupRequest request) {
        boolean result = true;

        // started
        request.handler.sendEmptyMessage(4097);

        // get sms
        Cursor cursor = querySms(context);

        // A null cursor means the query threw or returned nothing; either way the
        // nothing-to-back-up message is sent and no file is created.
        if (cursor == null || cursor.getCount() == 0) {
            // nothing to back up
            Message.obtain(request.handler, 4100).sendToTarget();
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        File smsFile = new File(request.path);
        // write sms to file
        result = writeCursor(cursor, smsFile, request.handler);

        if (!result) {
            // failed
            request.handler.sendEmptyMessage(4102);
        }

        cursor.close();
        if (result) {
            // may have been cancelled
            synchronized (lock) {
                // When the flag is set, the written file is deleted and encryption is skipped, and
                // neither the finished nor the failed message is sent.
                if (cancelled) {
                    smsFile.delete();
                    result = false;
                }
            }

            if (result) {

                // encrypt
                if (request.encrypt && request.key != null) {
                    // The encrypted output goes to sms.temp in the target's directory; only on
                    // success is the plain file deleted and the temp file renamed to the original
                    // path, so the target ends up holding encrypted data, while on failure both
                    // files are deleted.
                    File encryptFile = new File(smsFile.getParent(), "sms.temp");
                    String path = smsFile.getAbsolutePath();
                    if (!AppUtils.encryptFile(smsFile, encryptFile, request.key)) {
                        // failed to encrypt
                        result = false;
                        encryptFile.delete();
                        smsFile.delete();
                    } else {
                        result = true;
                        smsFile.delete();
                        encryptFile.renameTo(new File(path));
                    }
                }
                if (result) {
                    // finished
                    request.handler.sendEmptyMessage(4098);
                } else {
                    // failed
                    request.handler.sendEmptyMessage(4102);
                }
            }
        }
    }

    private Cursor querySms(Context context) {
        String[] projection = new String[] { "address", "date", "type", "locked",
                "body", "read", "status", "reply_path_present", };
        // skip drafts
        String selection = "type != '3'";
        return SmsProviderUtil.query(context, SmsProviderUtil.smsUri, projection,
                selection, null, "date DESC");
    }

    /**
     * File layout: an int row count, then for each row an int column count followed by one int
     * type code and one writeUTF string per column.
     */
    private boolean writeCursor(Cursor c, File file, Handler handler) {

        if (c == null || handler == null) {
            return false;
        }

        boolean result = true;
        FileOutputStream fos = null;
        DataOutputStream dos = null;

        try {
            fos = new FileOutputStream(file);
            dos = new DataOutputStream(fos);

            int count = c.getCount();
            // write the total number
            if (c.moveToFirst()) {
                dos.writeInt(count);
            } else {
                return result;
            }

            // write the messages one by one
            int index = 0;
            do {
                synchronized (lock) {
                    if (cancelled) {
                        break;
                    }
                }
                // progress
                Message.obtain(handler, 4099, ++index, count)
                        .sendToTarget();

                // write the column number
                dos.writeInt(c.getColumnCount());

                // an unknown column keeps the type of the previous one
                int type = 0;
                for (int i = 0; i < c.getColumnCount(); ++i) {

                    String columnName = c.getColumnName(i);
                    if (columnName.equals("_id")) {
                        type = 7;
                    } else if (columnName.equals("address")) {
                        type = 0;
                    } else if (columnName.equals("date")) {
                        type = 1;
                    } else if (columnName.equals("read")) {
                        type = 2;
                    } else if (columnName.equals("status")) {
                        type = 3;
                    } else if (columnName.equals("type")) {
                        type = 4;
                    } else if (columnName.equals("reply_path_present")) {
                        type = 5;
                    } else if (columnName.equals("body")) {
                        type = 6;
                    } else if (columnName.equals("locked")) {
                        type = 8;
                    }

                    // Null column values are written as empty strings, so a reader cannot tell
                    // them apart; writeUTF adds a two-byte length prefix, so a body of "hi" costs
                    // 4 + 2 + 2 = 8 bytes, and a value over 65535 encoded bytes throws, which
                    // makes the whole write fail.
                    String value = "";
                    if (c.getString(i) != null) {
                        value = c.getString(i);
                    }

                    // write the column type
                    dos.writeInt(type);
                    // write the column data
                    dos.writeUTF(value);
                }
            } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
            }
        }

        return result;
    }
}
