/*
 * Turns message codes into UI actions on the batch delete screen. These show or dismiss the wait
 * dialog, start a background delete, refresh the selection state and delete button, and close the
 * screen once the adapter holds no records.
 */
package com.evrotia.go.backup.pro;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

class BatchDeleteHandler extends Handler {

	final BatchDeleteRecordsActivity activity;
	
	BatchDeleteHandler( BatchDeleteRecordsActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage( Message msg ) {
		switch ( msg.what ) {
		// 显示等待对话框
		case 4098:
			activity.showDialog( 8193 );
			break;
		// 取消等待对话框
		case 4099:
			try {
				activity.dismissDialog( 8193 );				
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			break;		
		// 删除选中记录
		case 4100:			
			(new DeleteWorkerThread( this )).start();
			break;
		// 重新获取选中的记录数
		case 4101:
			activity.updateSelectAllState();
			break;
		case 4104:
			activity.showDialog( 8194 );
			break;
		// 显示空状态
		case 4102:
			if ( activity.recordAdapter.isEmpty() ) {
				activity.closeActivity();
			}
			break;
		case 4103:
			if ( activity.recordAdapter != null ) {
				((BaseAdapter) activity.recordAdapter).notifyDataSetChanged();
			}
			activity.updateSelectAllState();
			activity.updateDeleteButton();
			break;
		default:
			break;
		}
	}
}
