/*
 * Drives the select-all checkbox on the batch delete screen. Checking it selects every record
 * through the adapter and relabels the box "unselect all". Unchecking deselects every record and
 * restores the "select all" label.
 */
package com.evrotia.go.backup.pro;

import android.widget.CompoundButton;

class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final BatchDeleteRecordsActivity activity;

	SelectAllCheckListener( BatchDeleteRecordsActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		// 全选，反全选
		if ( isChecked ) {
			((BatchDeleteAdapter) activity.recordAdapter).selectAll();
			buttonView.setText( R.string.unselect_all );
		}
		else {
			((BatchDeleteAdapter) activity.recordAdapter).deselectAll();
			buttonView.setText( R.string.select_all );
		}		
	}
}
