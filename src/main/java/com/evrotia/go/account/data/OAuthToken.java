/*
 * Access token, secret and uid that convert to and from a query-style string: toString writes
 * accessToken=..&accessSecret=..&uid=.. and the string constructor splits on & and reads each key
 * back by name.
 */
package com.evrotia.go.account.data;

import android.text.TextUtils;

public class OAuthToken {

	private String accessToken = null;
	private String accessSecret = null;
	private String uid = null;

	protected String[] params = null;

	public OAuthToken() {

	}

	public OAuthToken(String str) {
		if (!TextUtils.isEmpty(str)) {
			// A null or empty string leaves params and all three fields null.
			params = str.split("&");

			this.accessToken = getParam("accessToken");
			this.accessSecret = getParam("accessSecret");
			this.uid = getParam("uid");
		}
	}

	public OAuthToken(String accessToken, String accessSecret, String uid) {
		this.accessToken = accessToken;
		this.accessSecret = accessSecret;
		this.uid = uid;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccessSecret(String accessSecret) {
		this.accessSecret = accessSecret;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccessSecret() {
		return accessSecret;
	}

	public String getUid() {
		return uid;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("accessToken=").append(accessToken);
		sb.append("&accessSecret=").append(accessSecret);
		sb.append("&uid=").append(uid);
		return sb.toString();
	}

	/**
	 * Returns the trimmed text after the first param that begins with key=, e.g. uid=42 gives 42,
	 * or null when no param matches; it needs params filled by the string constructor.
	 */
	public String getParam(String key) {

		String value = null;
		for (String param : params) {
			if (param.startsWith(key + '=')) {
				value = param.substring(key.length() + 1).trim();
				break;
			}
		}

		return value;

	}
}
