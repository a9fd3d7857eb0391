/*
 * IOError subtype for file read or write failures, keeping message and cause.
 */
package com.evrotia.go.account.exception;

public class FileIOError extends IOError {

	public FileIOError(String message, Throwable cause) {
		super(message, cause);
	}

}
