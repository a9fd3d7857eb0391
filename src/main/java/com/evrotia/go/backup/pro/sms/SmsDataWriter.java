/*
 * Turns a backed-up sms.dat into message maps and, from them, into an XML file. exportToFile
 * always decrypts first through readSmsEntries, which reads the binary layout into a set of
 * ParamMaps and removes its temporary plaintext copy afterwards.
 */
package com.evrotia.go.backup.pro.sms;

import android.util.Xml;

import com.evrotia.go.backup.pro.appwidget.DesFileCrypter;

import org.xmlpull.v1.XmlSerializer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Reads the messages of an sms.dat file (the layout SmsBackupWriter writes) and exports them as
 * XML.
 */
public class SmsDataWriter {
	/** Field index in sms.dat -> column name, as SmsBackupWriter numbers them. */
	private static final String[] KEYS = { "address", "date", "read", "status", "type",
			"reply_path_present", "body", "_id", "locked" };

	/**
	 * Returns the messages as ParamMaps, or null when the file is missing or unreadable. With
	 * decrypt, the file is first decrypted with key into a temporary file beside it.
	 */
	public static Set readSmsEntries(String path, boolean decrypt, String key) {
		File src = new File(path);
		if (!src.exists()) {
			return null;
		}
		File plain = src;
		if (decrypt) {
			plain = new File(src.getParent(), "sms.read.temp");
			// A failed decryption may leave a partial temp file, so it is deleted before returning
			// null.
			if (!new DesFileCrypter().decrypt(src, plain, key)) {
				plain.delete();
				return null;
			}
		}
		Set entries = new HashSet();
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(plain)));
			// Layout: an int message count, then per message an int field count and that many
			// pairs of int index and UTF string; for example count 1, fields 2, (0,x), (6,y) gives
			// address=x and body=y.
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				ParamMap map = new ParamMap();
				int n = in.readInt();
				for (int j = 0; j < n; j++) {
					int index = in.readInt();
					// An index outside 0 to 8 throws, and any error discards everything read so
					// far, returning null rather than a partial set.
					map.put(KEYS[index], in.readUTF());
				}
				entries.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			entries = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			// The plaintext copy goes away on success and failure alike.
			if (decrypt) {
				plain.delete();
			}
		}
		return entries;
	}

	/**
	 * Writes the messages of an encrypted sms.dat to outPath as
	 * &lt;smses count="n"&gt;&lt;sms address=".." .../&gt;&lt;/smses&gt;.
	 */
	public static boolean exportToFile(String path, String outPath, String key) {
		Set entries = readSmsEntries(path, true, key);
		if (entries == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outPath);
			XmlSerializer s = Xml.newSerializer();
			s.setOutput(out, "utf-8");
			s.startDocument("utf-8", true);
			s.startTag(null, "smses");
			s.attribute(null, "count", String.valueOf(entries.size()));
			// Messages come out in the set's iteration order, not the order they had in the file.
			for (Iterator it = entries.iterator(); it.hasNext();) {
				ParamMap map = (ParamMap) it.next();
				s.startTag(null, "sms");
				for (Iterator keys = map.keySet().iterator(); keys.hasNext();) {
					String name = (String) keys.next();
					s.attribute(null, name, map.get(name));
				}
				s.endTag(null, "sms");
			}
			s.endTag(null, "smses");
			s.endDocument();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
