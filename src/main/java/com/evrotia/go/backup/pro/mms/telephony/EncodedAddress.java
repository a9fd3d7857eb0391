package com.evrotia.go.backup.pro.mms.telephony;

import com.google.android.mms.pdu.EncodedStringValue;

/**
 * An encoded address header value: the platform's encoded string value.
 */
public class EncodedAddress extends EncodedStringValue {
	public EncodedAddress(int charset, byte[] data) {
		super(charset, data);
	}
}
