/*
 * Holds one login token string and persists it through TokenStore: saveSession writes it,
 * loadSession builds a session from whatever token TokenStore finds, and clearSession wipes both
 * this object's token and the stored copies in every member app.
 */
package com.evrotia.go.account.data;

import android.content.Context;
import android.text.TextUtils;

import com.evrotia.go.account.token.TokenStore;

public class AccountSession {

	private String token;

	protected String[] parts = null;

	/**
	 * <br>
	 * 功能简述: 类构造函数
	 * 
	 * @param token
	 */
	public AccountSession(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return token;

	}

	public void saveSession(Context context) {
		if (!TextUtils.isEmpty(token)) {
			TokenStore.saveToken(context, toString());
		}
	}

	/**
	 * 获取登录会话
	 * 
	 * @param context
	 * @return
	 */
	public static AccountSession loadSession(Context context) {
		String token = TokenStore.getToken(context);
		AccountSession session = new AccountSession(token);
		// An empty or missing stored token yields null rather than a session with no token.
		return TextUtils.isEmpty(session.token) ? null : session;
	}

	/**
	 * 清空登录对象并从存储中删除
	 * 
	 * @param context
	 */
	public void clearSession(Context context) {
		if (this.token != null) {
			this.token = null;
		}
		TokenStore.clearToken(context);
	}
}
