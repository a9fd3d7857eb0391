/*
 * Callback for operation events that carry an event number, a type and data.
 */
package com.evrotia.go.backup.pro.data;

/**
 * Receives operation events (event, type, data) forwarded to the running entry.
 */
public interface OperationListener {
	boolean onOperation(int event, int type, Object data);
}
