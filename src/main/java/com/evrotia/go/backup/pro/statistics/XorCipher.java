/*
 * Encodes a string for upload: its UTF-8 bytes are XORed with each key byte, then Base64-encoded.
 */
package com.evrotia.go.backup.pro.statistics;

import com.evrotia.go.account.token.Base64Codec;

public class XorCipher {

	public static byte[] xorBytes(byte[] bytes, byte xor) {
		byte[] temp = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			temp[i] = (byte) (bytes[i] ^ xor);
		}
		return temp;
	}

	/**
	 * The passes compose, so key bytes 0x0F and 0x03 XOR each byte with 0x0C; an empty key returns
	 * the same array.
	 */
	public static byte[] xorBytesWithKey(byte[] bytes, byte[] key) {
		byte[] temp = bytes;
		for (int i = 0; i < key.length; i++) {
			temp = xorBytes(temp, key[i]);
		}
		return temp;
	}

	public static String encryptString(String s, String key) {
		String ret = null;
		try {
			byte[] temp = s.getBytes("utf-8");
			temp = xorBytesWithKey(temp, key.getBytes("utf-8"));
			ret = Base64Codec.encode(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
