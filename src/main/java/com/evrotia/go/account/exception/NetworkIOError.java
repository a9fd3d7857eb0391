/*
 * IOError subtype for network failures, keeping message and cause.
 */
package com.evrotia.go.account.exception;

public class NetworkIOError extends IOError {

	public NetworkIOError(String message, Throwable cause) {
		super(message, cause);
	}

}
