/*
 * Gets one outcome per task, on the main thread, from BaseTask.
 */
package com.evrotia.go.account.task.base;

public interface TaskCallback
{
	public void onSuccess(TaskResult result);

	public void onParseError();

	public void onNetworkError();
}
