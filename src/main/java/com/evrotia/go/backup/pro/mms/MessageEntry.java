/*
 * Holds one inserted message's URI, read flag and numeric id, parsed from that URI.
 */
package com.evrotia.go.backup.pro.mms;

import android.net.Uri;

class MessageEntry {
	public Uri uri;
	public boolean isRead;
	public long messageId;
}
