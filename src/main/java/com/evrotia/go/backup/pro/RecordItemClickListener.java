/*
 * Flips the checked state of the tapped record row through the list's batch delete adapter.
 */
package com.evrotia.go.backup.pro;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

class RecordItemClickListener implements AdapterView.OnItemClickListener {
	
	final BatchDeleteRecordsActivity activity;

	RecordItemClickListener( BatchDeleteRecordsActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

		Adapter adapter = parent.getAdapter();
		// Taps on a list without an adapter are ignored, and any adapter present must be a
		// BatchDeleteAdapter or the cast fails.
		if ( adapter != null ) {
			boolean isChecked = ((BatchDeleteAdapter) adapter).isItemChecked( position );
			((BatchDeleteAdapter) adapter).setItemChecked( position, !isChecked );
		}
	}
}
