/*
 * Holds the sent box URI, one of the boxes MmsInserter.insert accepts.
 */
package com.evrotia.go.backup.pro.mms.telephony;

import android.net.Uri;

public class MmsSentUris {
	public static final Uri uri = Uri.parse("content://mms/sent");
}
