package com.evrotia.go.backup.pro.net.sync;

/**
 * Identity of a linked sync account; the uid also keys the stored per-account preferences.
 */
public interface SyncAccount {
	/**
	 * Get sync account id. 
	 */
	public long getUid();
	
	/**
	 * Get sync account display name.
	 */
	public String getDisplayName();
}
