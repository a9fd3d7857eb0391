/*
 * Maps a JSON reply to a TaskResult; null means parse failure.
 */
package com.evrotia.go.account.task.base;

import org.json.JSONObject;

public abstract interface ResultParser
{
	public abstract TaskResult parse(JSONObject json);
}
