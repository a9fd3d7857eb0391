/*
 * Wraps ContentResolver insert, delete and query so that provider exceptions are caught and
 * printed or dropped rather than thrown; callers get null for a failed insert or query and 0 for a
 * failed delete.
 */
package com.evrotia.go.backup.pro.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SmsProviderUtil {
    public static String[] columns = new String[] { "thread_id", "address" };
    public static final Uri smsUri = Uri.parse("content://sms");
    
    public static Uri insert(Context context, Uri uri, ContentValues initialValues) {
        Uri result = null;
        // Null arguments return null without touching the resolver.
        if (context == null || uri == null || initialValues == null) return result;
        try {
            result = context.getContentResolver().insert(uri, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static int delete(Context context, Uri uri, String where, String[] selectionArgs) {
        int deleted = 0;
        if (context == null || uri == null) return deleted;
        try {
            deleted = context.getContentResolver().delete(uri, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }
    
    /**
     * The context is not checked here; a null context throws NullPointerException inside the try,
     * which is caught, so the method returns null.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return c;
    }
}
