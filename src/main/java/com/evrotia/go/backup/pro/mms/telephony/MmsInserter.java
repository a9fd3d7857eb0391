/*
 * Wraps the platform PduPersister for one Context. getInstance hands out a shared instance, load
 * reads a stored message into a PduMessage, and insert writes one into a box. Both load and insert
 * wrap the library's MmsException in this package's MmsException.
 */
package com.evrotia.go.backup.pro.mms.telephony;

import android.content.Context;
import android.net.Uri;

import com.google.android.mms.pdu.PduPersister;

/**
 * Loads messages from and stores them into the MMS provider through the platform's PDU persister.
 */
public class MmsInserter {
	private static MmsInserter instance;
	private final Context context;

	private MmsInserter(Context context) {
		this.context = context;
	}

	public static synchronized MmsInserter getInstance(Context context) {
		// A call with a different Context replaces the shared instance; the old one is dropped.
		if (instance == null || instance.context != context) {
			instance = new MmsInserter(context);
		}
		return instance;
	}

	public PduMessage load(Uri uri) throws MmsException {
		try {
			return new PduMessage(PduPersister.getPduPersister(context).load(uri));
		} catch (com.google.android.mms.MmsException e) {
			// The library exception is wrapped so callers deal only with this package's
			// MmsException.
			throw new MmsException(e);
		}
	}

	/** Stores the message in the given box (inbox, sent or drafts) and returns its uri. */
	public Uri insert(PduMessage message, Uri box) throws MmsException {
		try {
			// The flags and null are passed to the persister as given; the returned URI is that of
			// the stored message.
			return PduPersister.getPduPersister(context).persist(message.pdu, box, true, false, null);
		} catch (com.google.android.mms.MmsException e) {
			throw new MmsException(e);
		}
	}
}
