/*
 * Lets the app supply its own login intent; a null return makes AccountManager open LoginActivity.
 */
package com.evrotia.go.account;

import android.content.Context;
import android.content.Intent;

public interface LoginIntentProvider {
    public Intent createIntent(Context context);
}
