/*
 * Completes one entry's restore on a worker thread: it marks the entry successful when the install
 * is no longer pending, optionally restores data, waits, then calls onRestoreFinished.
 */
package com.evrotia.go.backup.pro.data;

/**
 * 恢复任务
 * 
 */
class RestoreTask implements Runnable {

	final AppRestoreEntry entry;

	RestoreTask(AppRestoreEntry entry) {
		this.entry = entry;
	}

	@Override
	public void run() {
		// 应用已安装时，标记成功
		if (!entry.installPending) {
			entry.restoreSucceeded = true;
		}
		// 成功且需要恢复数据时，执行数据恢复
		if (entry.restoreSucceeded && entry.restoreDataEnabled) {
			// The data restore runs only after an install succeeded, and its result replaces the
			// success flag.
			entry.restoreSucceeded = entry.restoreData(entry.restoreContext, entry.restoreArgs);
		}

		try {
			// A fixed 1.5 second pause before the entry reports its result; an interrupt only
			// shortens the wait.
			Thread.sleep(1500);
		} catch (Exception e) {
		}

		entry.onRestoreFinished();
	}

}
