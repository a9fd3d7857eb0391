/*
 * Lets the app supply the registration intent; a null return makes AccountManager open
 * RegisterActivity.
 */
package com.evrotia.go.account;

import android.content.Context;
import android.content.Intent;

public interface RegisterIntentProvider {
    public Intent createIntent(Context context);
}
