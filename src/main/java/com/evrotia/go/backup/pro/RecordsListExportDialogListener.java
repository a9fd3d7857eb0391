/*
 * On click, shows progress dialog 8195, then starts a background export thread and dismisses this
 * dialog. The thread reads recordTime and position from this listener and later dismisses dialog
 * 8195 through the handler.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class RecordsListExportDialogListener implements DialogInterface.OnClickListener {
    final RecordsListActivity activity;
    final long recordTime;
    final int position;
    
    RecordsListExportDialogListener(RecordsListActivity activity, long recordTime, int position) {
        this.activity = activity;
        this.recordTime = recordTime;
        this.position = position;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showDialog(8195);
        
        Thread thread = new RecordsListExportThread(this);
        thread.start();
        
        dialog.dismiss();
    }
}
