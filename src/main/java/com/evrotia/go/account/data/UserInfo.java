/*
 * Plain user record; accountType starts at 1 and every other field starts null.
 */
package com.evrotia.go.account.data;

/**
 * 用户信息类
 */
public class UserInfo {

	public String id;

	public String name;

	public String email;

	public int accountType = 1;

	public String password;

}
