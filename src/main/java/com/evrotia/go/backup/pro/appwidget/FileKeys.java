/*
 * Turns a file's bytes, or a folder's files read in sorted order, into a lowercase hex MD5 string.
 * keyOf feeds the digest through update, which recurses into folders. Any read or digest failure
 * gives null, the same result as a missing file. File names never enter the digest; only the bytes
 * and their order do.
 */
package com.evrotia.go.backup.pro.appwidget;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The identity of a backup file's content (hex MD5), so that a merge handles each distinct file
 * once. A null or missing file has no key.
 */
public class FileKeys {

	public static String keyOf(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			update(digest, file);
			StringBuilder key = new StringBuilder();
			// Each byte becomes two lowercase hex digits, so a key is always 32 characters long.
			for (byte b : digest.digest()) {
				key.append(String.format("%02x", b & 0xff));
			}
			return key.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getKey(File file) {
		return keyOf(file);
	}

	/**
	 * A folder's content is that of its files, taken in name order.
	 */
	private static void update(MessageDigest digest, File file) throws IOException {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				// Arrays.sort orders by pathname, so the same folder always gives the same key. An
				// empty folder hashes no input at all.
				Arrays.sort(files);
				for (File child : files) {
					update(digest, child);
				}
			}
			return;
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				digest.update(buffer, 0, count);
			}
		} finally {
			in.close();
		}
	}
}
