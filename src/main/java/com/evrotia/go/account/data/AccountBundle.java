/*
 * Result object that gathers one account flow's request token and secret, session, OAuth token
 * bundle, permissions and user info, with the nested parts created up front.
 */
package com.evrotia.go.account.data;

import java.util.ArrayList;
import java.util.List;

import com.evrotia.go.account.task.base.TaskResult;

public class AccountBundle extends TaskResult {

	public String requestToken;
	public String requestSecret;
	public AccountSession session;
	public TokenBundle tokenBundle = new TokenBundle();
	public List permissions = new ArrayList();
	public InfoBundle infoBundle = new InfoBundle();

}
