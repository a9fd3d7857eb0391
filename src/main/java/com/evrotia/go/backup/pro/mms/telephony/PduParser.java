/*
 * Wraps the platform PduParser so callers get a PduMessage, or null when the bytes don't parse.
 */
package com.evrotia.go.backup.pro.mms.telephony;

import com.google.android.mms.pdu.GenericPdu;

/**
 * Parses the bytes of a .pdu file with the platform's PDU parser.
 */
public class PduParser {
	private final byte[] data;

	public PduParser(byte[] data) {
		this.data = data;
	}

	/** Returns null when the bytes are no MMS PDU the parser accepts. */
	public PduMessage parse() {
		// The library parser returns null on input it can't parse; that null is passed on as is.
		GenericPdu pdu = new com.google.android.mms.pdu.PduParser(data, false).parse();
		return pdu != null ? new PduMessage(pdu) : null;
	}
}
