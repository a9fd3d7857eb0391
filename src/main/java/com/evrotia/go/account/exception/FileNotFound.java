/*
 * IOError subtype for a file that is not found, keeping message and cause.
 */
package com.evrotia.go.account.exception;

public class FileNotFound extends IOError {

	public FileNotFound(String message, Throwable cause) {
		super(message, cause);
	}

}
