/*
 * Task result carrying one UserInfo, created up front so it starts non-null.
 */
package com.evrotia.go.account.data;

import com.evrotia.go.account.task.base.TaskResult;

public class InfoBundle extends TaskResult {

	public UserInfo userInfo = new UserInfo();

}
