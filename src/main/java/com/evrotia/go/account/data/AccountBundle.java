package com.evrotia.go.account.data;

import java.util.ArrayList;
import java.util.List;

import com.evrotia.go.account.task.base.TaskResult;

public class AccountBundle extends TaskResult {

	public String email;
	public String password;
	public AccountSession session;
	public TokenBundle tokenBundle = new TokenBundle();
	public List packages = new ArrayList();
	public InfoBundle infoBundle = new InfoBundle();

}
