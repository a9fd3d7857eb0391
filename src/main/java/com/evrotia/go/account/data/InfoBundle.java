package com.evrotia.go.account.data;

import com.evrotia.go.account.task.base.TaskResult;

public class InfoBundle extends TaskResult {

	public UserInfo info = new UserInfo();

}
