/*
 * Loads all entries of a BackupRecord on whatever thread runs it. It signals the start with
 * onUpdate and the outcome with onEntryDone; a null listener only skips the signals.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;

import com.evrotia.go.backup.pro.model.ProgressCallback;

/**
 * A task to load the BackupRecord object asynchronously.
 */
class LoadEntriesTask implements Runnable {

	final BackupRecord owner;
	final ProgressCallback listener;
	final Context context;

	LoadEntriesTask(BackupRecord owner, ProgressCallback listener, Context context) {
		this.owner = owner;
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void run() {
		if (listener != null)
			listener.onUpdate(null, null);

		boolean loaded = owner.loadAllEntries(context);

		if (listener != null)
			listener.onEntryDone(loaded, null, null);
	}
}
