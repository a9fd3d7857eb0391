/*
 * Background thread that deletes the selected records. It then posts messages to dismiss the wait
 * dialog and to close the screen if no records remain.
 */
package com.evrotia.go.backup.pro;

class DeleteWorkerThread extends Thread {
	
	final BatchDeleteHandler handler;
	
	DeleteWorkerThread( BatchDeleteHandler handler ) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.activity.deleteSelectedRecords();
		// 取消等待对话框
		handler.activity.refreshHandler.sendEmptyMessage( 4099 );
		// 如果列表项删完，显示空列表
		handler.activity.refreshHandler.sendEmptyMessage( 4102 );
	}
}
