/*
 * Carries a GenericPdu between PduParser, PduReader and MmsInserter; the field and constructor are
 * package-private to this package.
 */
package com.evrotia.go.backup.pro.mms.telephony;

import com.google.android.mms.pdu.GenericPdu;

/**
 * One MMS PDU as the platform's PDU library holds it.
 */
public class PduMessage {
	final GenericPdu pdu;

	PduMessage(GenericPdu pdu) {
		this.pdu = pdu;
	}
}
