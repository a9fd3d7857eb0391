/*
 * Holds the URI of the MMS provider's table of all messages.
 */
package com.evrotia.go.backup.pro.mms.telephony;

import android.net.Uri;

/**
 * The MMS provider's table of all messages.
 */
public class MmsUris {
	public static final Uri CONTENT_URI = Uri.parse("content://mms");
}
