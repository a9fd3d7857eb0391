/*
 * Encodes bytes as standard Base64 text with = padding and, optionally, a newline after every 76
 * characters. encode turns wrapping on. encodeBytes walks the input three bytes at a time and
 * hands each group to encode3to4. It finishes with one padded group for the one or two leftover
 * bytes. The output buffer is sized up front and then trimmed to the bytes actually written.
 */
package com.evrotia.go.account.token;

/**
 * Base-64 算法实现
 *
 */
public class Base64Codec {

	/**
	 * Indexed by a 6-bit value from 0 to 63.
	 */
	private final static byte[] encodeAlphabet =
			{
					'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
					'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
					'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
					'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
					'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
			};

	private static final byte[] decodeTable = {
			-9, -9, -9, -9, -9, -9, -9, -9, -9,
			-5, -5,
			-9, -9,
			-5,
			-9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9,
			-9, -9,
			-9,
			-9, -9, -9,
			-5,
			-9, -9, -9, -9, -9, -9, -9, -9, -9, -9,
			62,
			-9, -9, -9,
			63,
			52, 53, 54, 55, 56, 57, 58, 59, 60, 61,
			-9, -9, -9,
			-1,
			-9, -9, -9,
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
			21, 22,
			23, 24, 25,
			-9, -9, -9, -9, -9, -9,
			26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44,
			45, 46,
			47, 48, 49, 50, 51,
			-9, -9, -9, -9
	};

	private static byte[] encode3to4(byte[] source, int srcOffset, int numSigBytes, byte[] destination, int destOffset) {

		// Packs up to three bytes into the low 24 bits; shifting left by 24 and then unsigned
		// right keeps each byte unsigned. Example: "Man" (0x4D, 0x61, 0x6E) gives 0x4D616E, which
		// splits into 19, 22, 5 and 46, that is "TWFu".
		int inbuff = (numSigBytes > 0 ? ((source[srcOffset] << 24) >>> 8) : 0) | (numSigBytes > 1 ? ((source[srcOffset + 1] << 24) >>> 16) : 0) | (numSigBytes > 2 ? ((source[srcOffset + 2] << 24) >>> 24) : 0);

		switch (numSigBytes) {
			case 3:
				destination[destOffset] = encodeAlphabet[inbuff >>> 18];
				destination[destOffset + 1] = encodeAlphabet[(inbuff >>> 12) & 0x3f];
				destination[destOffset + 2] = encodeAlphabet[(inbuff >>> 6) & 0x3f];
				destination[destOffset + 3] = encodeAlphabet[(inbuff) & 0x3f];
				return destination;
			case 2:
				destination[destOffset] = encodeAlphabet[inbuff >>> 18];
				destination[destOffset + 1] = encodeAlphabet[(inbuff >>> 12) & 0x3f];
				destination[destOffset + 2] = encodeAlphabet[(inbuff >>> 6) & 0x3f];
				destination[destOffset + 3] = '=';
				return destination;
			case 1:
				destination[destOffset] = encodeAlphabet[inbuff >>> 18];
				destination[destOffset + 1] = encodeAlphabet[(inbuff >>> 12) & 0x3f];
				destination[destOffset + 2] = '=';
				destination[destOffset + 3] = '=';
				return destination;
			// A numSigBytes of 0 or less writes nothing.
			default:
				return destination;
		}
	}

	public static String encode(byte[] source) throws Exception {
		return encodeWrapped(source, true);
	}

	private static String encodeWrapped(byte[] source, boolean wrap) throws Exception {
		return encodeBytes(source, 0, source.length, wrap);
	}

	public static String encodeBytes(byte[] source, int off, int len, boolean wrap) throws Exception {
		// Upper bound: len 20 gives len43 of 26 plus 4 for the partial group, a 30-byte buffer of
		// which 28 bytes are used.
		int len43 = len * 4 / 3;
		byte[] outBuff = new byte[(len43)										// Main 4:3
				+ ((len % 3) > 0 ? 4 : 0)      // Account for padding
				+ (wrap ? len43 / 76 : 0)      // New lines
				];
		int d = 0;
		int e = 0;
		int len2 = len - 2;
		int lineLength = 0;
		// Stops before the last one or two bytes. With len 20 it encodes 6 full groups, 18 bytes
		// into 24 characters.
		for (; d < len2; d += 3, e += 4) {
			encode3to4(source, d + off, 3, outBuff, e);
			lineLength += 4;
			if (wrap && lineLength == 76) {
				// The newline goes right after the group just written, at e+4, and e advances one
				// extra so the next group follows it.
				outBuff[e + 4] = '\n';
				lineLength = 0;
				e++;
			}
		}
		// One or two leftover bytes become a 4-character group ending in == or =.
		if (d < len) {
			encode3to4(source, d + off, len - d, outBuff, e);
			e += 4;
		}
		byte[] out = new byte[e];
		System.arraycopy(outBuff, 0, out, 0, e);
		// The output is ASCII, so ISO-8859-1 maps each byte to exactly one character.
		return (new String(out, "iso-8859-1"));

	}
}
