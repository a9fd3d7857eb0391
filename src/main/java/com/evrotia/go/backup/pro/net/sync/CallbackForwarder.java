/*
 * Wraps a client's callback so that a fetched account is stored in the manager and persisted
 * through saveAccount before the client is told; errors pass straight through.
 */
package com.evrotia.go.backup.pro.net.sync;

/**
 * For forward callback methods to client.
 */
class CallbackForwarder implements SyncCallback {
	final SyncCallback callback;
	final DropboxSyncManager owner;
	
	CallbackForwarder(DropboxSyncManager owner, SyncCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void onError(int errCode, String errMsg, Object object) {
		if (callback != null) callback.onError(errCode, errMsg, object);
	}

	@Override
	public void onSuccess(Object obj) {
		// The cast relies on AccountFetchTask passing the manager's SyncAccount on success.
		owner.account = (SyncAccount) obj;
		owner.saveAccount(owner.context, owner.account);
		if (callback != null) callback.onSuccess(owner.account);
	}
}
