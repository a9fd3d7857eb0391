package com.evrotia.go.backup.pro.sms;

import android.os.Handler;

/**
 * path and handler must be non-null; key is used only with encrypt.
 */
public class BackupRequest {

    // target path
    public String path;

    // handler to report progress
    public Handler handler;

    // encrypt or not
    public boolean encrypt;

    // the secret key
    public String key;
}
