/*
 * Signs text with HMAC-SHA1 over UTF-8 bytes and returns the MAC in wrapped Base64. A 20-byte MAC
 * becomes 28 characters ending in one =, with no newline.
 */
package com.evrotia.go.account.token;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {


	private static String hmacsha1(String value, String key) {
		try {
			byte[] bytes = value.getBytes("utf-8");
			byte[] clientKey = key.getBytes("utf-8");

			SecretKeySpec signingKey = new SecretKeySpec(clientKey, "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);

			byte[] rawHmac = mac.doFinal(bytes);

			return Base64Codec.encode(rawHmac);
		} catch (Exception e) {
			throw new IllegalArgumentException("HmacSHA1 Error");
		}
	}


	public static String sign(String text, String key) {
		return hmacsha1(text, key);
	}


}
