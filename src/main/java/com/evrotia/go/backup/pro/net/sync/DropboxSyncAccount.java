/*
 * Holds a Dropbox account's uid and display name, built either from saved values or from the API's
 * Account object; there are no setters.
 */
package com.evrotia.go.backup.pro.net.sync;

import com.dropbox.client2.DropboxAPI;

public class DropboxSyncAccount implements SyncAccount {
	private String displayName = null;
	/**
	 * -1 means no uid; DropboxSyncManager.getAccount treats any uid of 0 or less as missing and
	 * fetches again.
	 */
	private long uid = -1;
	
	public DropboxSyncAccount(long uid, String name) {
		this.uid = uid;
		this.displayName = name;
	}
	
	public DropboxSyncAccount(DropboxAPI.Account account) {
		if (account == null) throw new IllegalArgumentException("invalid argument");
		this.displayName = account.displayName;
		this.uid = account.uid;
	}
	
	public long getUid() {
		return uid;
	}

	public String getDisplayName() {
		return displayName;
	}
}
