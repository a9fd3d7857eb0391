/*
 * Converts contacts between vCard 3.0 text and the platform contacts provider. loadContactSet and
 * writeVcardFile move sets of ContactEntry in and out of .vcf files. readDeviceContacts builds
 * cards from the Data table. insertContact parses the N, FN, TEL and EMAIL lines of a card back
 * into a raw contact. escape and unescape keep backslash, semicolon, comma and newline intact
 * across the round trip.
 */
package com.evrotia.go.backup.pro.lib.contacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contacts as vCard 3.0 text: reads and writes .vcf files, builds the cards of the device's
 * contacts (name, phone numbers, e-mail addresses) and puts cards back into the device.
 */
public class VcardContactManager {
	private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	private static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
	/**
	 * Indexed by the platform phone type: 1 home, 2 mobile, 3 work; index 0 also catches every
	 * other type.
	 */
	private static final String[] PHONE_TYPES = { "VOICE", "HOME", "CELL", "WORK" };

	/** The cards of a .vcf file; null when the file is missing or unreadable. */
	public static Set loadContactSet(File vcf) {
		if (vcf == null || !vcf.exists()) {
			return null;
		}
		Set<ContactEntry> contacts = new HashSet<ContactEntry>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(vcf), "UTF-8"));
			StringBuilder card = null;
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are trimmed and blank lines dropped, so the rebuilt text uses CRLF and
				// matches cards built from the device.
				line = line.trim();
				if (line.equalsIgnoreCase("BEGIN:VCARD")) {
					card = new StringBuilder();
				}
				// Lines outside BEGIN..END are ignored; a card without END:VCARD is never added.
				if (card != null && line.length() > 0) {
					card.append(line).append("\r\n");
				}
				if (card != null && line.equalsIgnoreCase("END:VCARD")) {
					contacts.add(new ContactEntry(card.toString()));
					card = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			contacts = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return contacts;
	}

	/** Writes the cards one after another; returns false on a write error. */
	public static boolean writeVcardFile(Set contacts, File out) {
		Writer w = null;
		try {
			w = new OutputStreamWriter(new FileOutputStream(out), "UTF-8");
			for (Object entry : contacts) {
				// Each card's text already ends with CRLF, so the cards are written with nothing
				// between them.
				w.write(((ContactEntry) entry).text);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (w != null) {
					w.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The cards of the device's contacts. With onlyWithNumber, contacts without a phone number are
	 * left out.
	 */
	public static Set<ContactEntry> readDeviceContacts(Context context, boolean onlyWithNumber) {
		// Groups Data rows by raw_contact_id in query order; each row keeps mimetype, data1, data2
		// and data3.
		Map<Long, List<String[]>> rows = new LinkedHashMap<Long, List<String[]>>();
		Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { "raw_contact_id", "mimetype", "data1", "data2", "data3" }, null, null,
				"raw_contact_id");
		// A null cursor returns null rather than an empty set.
		if (c == null) {
			return null;
		}
		while (c.moveToNext()) {
			List<String[]> list = rows.get(c.getLong(0));
			if (list == null) {
				list = new ArrayList<String[]>();
				rows.put(c.getLong(0), list);
			}
			list.add(new String[] { c.getString(1), c.getString(2), c.getString(3), c.getString(4) });
		}
		c.close();
		Set<ContactEntry> contacts = new HashSet<ContactEntry>();
		for (List<String[]> contact : rows.values()) {
			StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
			boolean hasNumber = false;
			for (String[] r : contact) {
				// The name is written first, before any phone or e-mail line: N holds family;given
				// from data3 and data2, and FN holds data1.
				if (NAME.equals(r[0])) {
					card.append("N:").append(escape(r[3])).append(";").append(escape(r[2])).append(";;;\r\n");
					card.append("FN:").append(escape(r[1])).append("\r\n");
				}
			}
			for (String[] r : contact) {
				if (PHONE.equals(r[0]) && r[1] != null) {
					// data2 holds the phone type; 2 gives TYPE=CELL, and a type such as 7 falls
					// back to VOICE.
					int type = r[2] == null ? 0 : Integer.parseInt(r[2]);
					card.append("TEL;TYPE=").append(PHONE_TYPES[type < PHONE_TYPES.length ? type : 0])
							.append(":").append(escape(r[1])).append("\r\n");
					hasNumber = true;
				} else if (EMAIL.equals(r[0]) && r[1] != null) {
					card.append("EMAIL:").append(escape(r[1])).append("\r\n");
				}
			}
			card.append("END:VCARD\r\n");
			// With onlyWithNumber, a contact that has only e-mail addresses is left out.
			if (hasNumber || !onlyWithNumber) {
				contacts.add(new ContactEntry(card.toString()));
			}
		}
		return contacts;
	}

	/** Adds one card to the device's contacts as a new raw contact; returns false on failure. */
	public static boolean insertContact(Context context, ContactEntry entry) {
		// An empty raw contact is created first; its id ties together all the Data rows inserted
		// below.
		Uri raw = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		if (raw == null) {
			return false;
		}
		long id = ContentUris.parseId(raw);
		String given = null, family = null, display = null;
		for (String line : entry.text.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			// A line such as "TEL;TYPE=CELL:123" splits into head ["TEL","TYPE=CELL"] and the
			// value "123".
			String[] head = line.substring(0, colon).split(";");
			String value = line.substring(colon + 1);
			ContentValues cv = new ContentValues();
			if (head[0].equalsIgnoreCase("N")) {
				// Splits only on semicolons without a backslash in front; "Doe;John;;;" gives
				// family "Doe" and given "John", and -1 keeps the empty trailing parts.
				String[] parts = value.split("(?<!\\\\);", -1);
				family = unescape(parts[0]);
				given = parts.length > 1 ? unescape(parts[1]) : null;
			} else if (head[0].equalsIgnoreCase("FN")) {
				display = unescape(value);
			} else if (head[0].equalsIgnoreCase("TEL")) {
				// A TEL line with no matching TYPE keeps type 0.
				int type = 0;
				for (int i = 0; i < PHONE_TYPES.length; i++) {
					if (head.length > 1 && head[1].equalsIgnoreCase("TYPE=" + PHONE_TYPES[i])) {
						type = i;
					}
				}
				cv.put("mimetype", PHONE);
				cv.put("data1", unescape(value));
				cv.put("data2", type);
			} else if (head[0].equalsIgnoreCase("EMAIL")) {
				cv.put("mimetype", EMAIL);
				cv.put("data1", unescape(value));
			}
			// Lines such as BEGIN, VERSION, N and FN leave cv empty and insert nothing here.
			if (cv.size() > 0) {
				cv.put("raw_contact_id", id);
				context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cv);
			}
		}
		// The name row is written after the loop because N and FN can come in either order on
		// separate lines.
		if (display != null || given != null || family != null) {
			ContentValues cv = new ContentValues();
			cv.put("raw_contact_id", id);
			cv.put("mimetype", NAME);
			cv.put("data1", display);
			cv.put("data2", given);
			cv.put("data3", family);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cv);
		}
		// true means the raw contact was created; the results of the Data inserts are not checked.
		return true;
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
	}

	private static String unescape(String s) {
		// Returns null for an empty part, so empty name fields are stored as null rather than "".
		return s.length() == 0 ? null : s.replace("\\n", "\n").replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\");
	}
}
