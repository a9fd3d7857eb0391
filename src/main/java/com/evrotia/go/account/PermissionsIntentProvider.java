/*
 * Lets the app supply the consent-screen intent; a null return makes AccountManager open
 * PermissionsActivity.
 */
package com.evrotia.go.account;

import android.content.Context;
import android.content.Intent;

public interface PermissionsIntentProvider {
    public Intent createIntent(Context context);
}
