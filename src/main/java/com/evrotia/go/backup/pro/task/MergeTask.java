/*
 * Base class for one unit of merge work. It holds the target and source backups, the callback that
 * progress and results go to, and a cancel flag. Subclasses give a weight, which MergeEngine uses
 * to divide overall progress, and an execute() that does the work. cancel() only sets the flag, so
 * a subclass stops only if it checks isCancelled().
 */
package com.evrotia.go.backup.pro.task;

import android.content.Context;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.ProgressCallback;

public abstract class MergeTask {
    protected BackupRecord targetDir;
	protected BackupRecord sourceDir;
	protected ProgressCallback callback;
	private boolean cancelled = false;
	
	public MergeTask(BackupRecord target, BackupRecord source, ProgressCallback callback) {
	    this.targetDir = target;
	    this.sourceDir = source;
	    this.callback = callback;
	}
	
	/**
	 * An empty title by default, so MergeEngine shows no task name unless a subclass overrides
	 * this.
	 */
	public String getTitle(Context context) {
	    return "";
	}
	
	public void cancel() {
		cancelled = true;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * Relative share of overall progress. All weights of a run are scaled to add up to 100.
	 */
	public abstract int getWeight();
	
	public abstract boolean execute();
}
