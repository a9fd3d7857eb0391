/*
 * Holds the callback and request code recorded for one started request in AccountManager's map.
 */
package com.evrotia.go.account;

public class PendingRequest {

    public AccountCallback callback;

    public int requestCode;

    public PendingRequest() {

    }
}
