/*
 * Turns a PduMessage into bytes with the platform PduComposer so it can be written to a file.
 */
package com.evrotia.go.backup.pro.mms.telephony;

import android.content.Context;

import com.google.android.mms.pdu.PduComposer;

/**
 * Turns a loaded message into the bytes of a .pdu file with the platform's PDU composer.
 */
public class PduReader {
	private final Context context;
	private final PduMessage message;

	public PduReader(Context context, PduMessage message) {
		this.context = context;
		this.message = message;
	}

	public byte[] read() {
		// A null message gives null; otherwise the bytes are whatever make() returns.
		return message != null ? new PduComposer(context, message.pdu).make() : null;
	}
}
