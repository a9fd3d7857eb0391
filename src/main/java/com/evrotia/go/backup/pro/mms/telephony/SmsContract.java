package com.evrotia.go.backup.pro.mms.telephony;

import android.net.Uri;

/**
 * The MMS provider's table of all messages.
 */
public class SmsContract {
	public static final Uri CONTENT_URI = Uri.parse("content://mms");
	public static final Uri uri = CONTENT_URI;
}
