/*
 * Base activity that ties broadcast receivers to the activity lifecycle and keeps the shared
 * BackupManager in step with storage. The logout receiver lives from onCreate to onDestroy, while
 * the media and update receivers live only from onStart to onStop, so a stopped activity gets no
 * media or update broadcasts. Each onStart either clears the manager when storage is not ready or
 * reloads it.
 */
package com.evrotia.go.backup.pro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.model.BackupManager;

public class BaseActivity extends Activity {

    private BroadcastReceiver mediaReceiver = new BaseMediaReceiver(this);
    private BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
    private BroadcastReceiver updateReceiver = new BaseUpdateReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerLogoutReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerMediaReceiver();
        registerUpdateReceiver();
        // Checked on every start, not only on creation, because storage may have been mounted or
        // removed while the activity was stopped.
        if(!AppUtils.isStorageReady()) {
            releaseBackupManager();
        } else {
            BackupManager.getInstance().reload(this);
        }
    }

    protected void bindBackupManager() {
        BackupManager.getInstance().refresh(this);
    }

    protected void releaseBackupManager() {
        BackupManager.getInstance().clearAll();
    }

    /**
     * Hooks that subclasses can override; by default a mount refreshes the manager and an unmount
     * clears it.
     */
    protected void onSdCardMounted() {
        bindBackupManager();
    }

    protected void onSdCardUnmounted() {
        releaseBackupManager();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterUpdateReceiver(); 
        unregisterMediaReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLogoutReceiver();
    }

    public IntentFilter buildMediaFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: URI as their data, and a filter with no matching data
        // scheme does not match intents that carry data, so without this line none of the four
        // actions would arrive.
        filter.addDataScheme("file");
        return filter;
    }

    public void registerMediaReceiver() {
        registerReceiver(mediaReceiver, buildMediaFilter());
    }

    public void unregisterMediaReceiver() {
        // Android throws when unregistering a receiver that is not registered; the exception is
        // only logged, so stop and destroy still complete.
        try {
            unregisterReceiver(mediaReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void registerLogoutReceiver() {
        IntentFilter filter = new IntentFilter("com.evrotia.go.backup.logout");
        registerReceiver(logoutReceiver, filter);
    }

    public void unregisterLogoutReceiver() {
        try {
            unregisterReceiver(logoutReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrotia.go.backup.action.new_update");
        filter.addAction("com.evrotia.go.backup.action.force_update");
        filter.addAction("com.evrotia.go.backup.action.show_update_tip");
        registerReceiver(updateReceiver, filter);
    }

    public void unregisterUpdateReceiver() {
        try {
            unregisterReceiver(updateReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void exitActivity() {
        finish();
    }
}
