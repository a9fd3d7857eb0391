/*
 * Common reply fields; status and errorCode stay -1 until parsed.
 */
package com.evrotia.go.account.task.base;

public class TaskResult
{
	public int status = -1;

	public int errorCode = -1;

	public String message;
}
