/*
 * Receives logout outcomes from AccountManager: an error code such as 1000, or success.
 */
package com.evrotia.go.account;

public interface LogOutListener {
    public abstract void logOutError(int errorCode);
    public abstract void AccountLogOutSuccess();
}
