/*
 * Activity that closes itself as soon as it is created, showing nothing.
 */
package com.evrotia.go.backup.pro;

import android.app.Activity;
import android.os.Bundle;

public class NopActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
