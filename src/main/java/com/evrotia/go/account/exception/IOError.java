/*
 * Checked base exception for this package's I/O failures, carrying a message and a cause.
 */
package com.evrotia.go.account.exception;

public class IOError extends Exception {

	public IOError(String message, Throwable cause) {
		super(message, cause);
	}
}
