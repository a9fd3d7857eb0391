/*
 * Looks up the other party of a stored MMS. It reads the message's msg_box and picks which address
 * type to look for. It then returns the first address row of that type, skipping the
 * insert-address-token placeholder. If nothing matches, it returns null.
 */
package com.evrotia.go.backup.pro.mms.telephony;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.mms.pdu.PduHeaders;

/**
 * Finds the other party of a stored MMS: its sender (type 137) for a received message, else its
 * recipient (type 151).
 */
public class AddressResolver {

	public static String resolve(Context context, Uri mms) {
		String result = null;
		Cursor c = context.getContentResolver().query(Uri.parse("content://mms/" + mms.getLastPathSegment() + "/addr"),
				new String[] { "address", "type" }, null, null, null);
		// msg_box 1 is the received case; any other box, or a failed query, keeps TO.
		Cursor box = context.getContentResolver().query(mms, new String[] { "msg_box" }, null, null, null);
		int wanted = PduHeaders.TO;
		if (box != null) {
			if (box.moveToFirst() && box.getInt(0) == 1) {
				wanted = PduHeaders.FROM;
			}
			box.close();
		}
		if (c != null) {
			// Stops at the first match, so with several recipients only the first one listed is
			// returned.
			while (result == null && c.moveToNext()) {
				String address = c.getString(0);
				if (c.getInt(1) == wanted && address != null && !"insert-address-token".equals(address)) {
					result = address;
				}
			}
			c.close();
		}
		return result;
	}
}
