/*
 * NetworkIOError that also carries a JSON error object supplied by the thrower, returned unchanged
 * by getErrorObject.
 */
package com.evrotia.go.account.exception;

import org.json.JSONObject;

public class NetworkIOErrorEx extends NetworkIOError {

	private JSONObject errorObject;

	public NetworkIOErrorEx(String message, Throwable cause,
			JSONObject errorObject) {
		super(message, cause);
		this.errorObject = errorObject;
	}

	public JSONObject getErrorObject() {
		return errorObject;
	}

}
