/*
 * Task result wrapping one OAuthToken, created empty so it starts non-null.
 */
package com.evrotia.go.account.data;

import com.evrotia.go.account.task.base.TaskResult;

@SuppressWarnings("serial")
public class TokenBundle extends TaskResult {
	public OAuthToken oauthToken = new OAuthToken();
}
