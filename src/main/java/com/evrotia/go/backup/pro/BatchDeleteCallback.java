/*
 * Item-check listener that refreshes the batch delete screen's select-all state and delete button
 * after any item changes; the tag and new state are not read.
 */
package com.evrotia.go.backup.pro;

class BatchDeleteCallback implements ItemCheckListener {

	final BatchDeleteRecordsActivity activity;
	
	BatchDeleteCallback( BatchDeleteRecordsActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onItemCheckChanged( Object tag, boolean isChecked ) {
		activity.updateSelectAllState();
		activity.updateDeleteButton();
	}
}
