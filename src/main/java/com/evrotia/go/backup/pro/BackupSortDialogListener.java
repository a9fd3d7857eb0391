/*
 * Maps the chosen item of the sort dialog to a sort order for the backup app list, then closes the
 * dialog.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

import com.evrotia.go.backup.pro.data.AppEntryComparator;

class BackupSortDialogListener implements DialogInterface.OnClickListener {
	
	final BackupActivity activity;
	
	BackupSortDialogListener(BackupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Items 0, 1 and 2 mean name, size and install time. Any other index sorts nothing but
		// still dismisses the dialog.
		switch (which) {
			case 0:
				activity.sortAppList(AppEntryComparator.SORT_TYPE.SORT_BY_APP_NAME);
				break;
			case 1:
				activity.sortAppList(AppEntryComparator.SORT_TYPE.SORT_BY_APP_SIZE);
				break;
			case 2:
				activity.sortAppList(AppEntryComparator.SORT_TYPE.SORT_BY_APP_INSTALL_TIME);
				break;
		}
		dialog.dismiss();
	}

}
