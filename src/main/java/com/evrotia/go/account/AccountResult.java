/*
 * Plain result holder that starts as a failure with status 1 until a caller fills it.
 */
package com.evrotia.go.account;

public class AccountResult {

    public boolean success;
    
    public int status;

    public Object result;

    public AccountResult() {
        success = false;
        status = 1;
    }

}
