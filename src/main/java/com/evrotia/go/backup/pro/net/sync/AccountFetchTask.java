/*
 * Runs on the worker thread that DropboxSyncManager.getAccount starts. It asks the Dropbox API for
 * the linked account's info and maps each kind of failure to an error code and message. Whatever
 * happens, the finally block stores the result into the manager's account field, which is null on
 * failure. It then reports once to the callback: onError when a code was set, onSuccess with the
 * stored account otherwise. The callback runs on the thread that runs this task.
 */
package com.evrotia.go.backup.pro.net.sync;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

/**
 * Fetches the account info off the UI thread.
 */
class AccountFetchTask implements Runnable {
	/**
	 * Zero means success; every catch branch sets a positive code, and the finally block relies on
	 * that to choose onError.
	 */
	int errorCode;
	String errorMessage;
	SyncAccount account;
	
	final SyncCallback callback;
	final DropboxSyncManager owner;
	
	AccountFetchTask(DropboxSyncManager owner, SyncCallback callback) {
		this.owner = owner;
		this.callback = callback;
		errorCode = 0;
		account = null;
	}
	
	@Override
	public void run() {
		try {
			account = new DropboxSyncAccount(owner.dropboxApi.accountInfo());
		} catch (DropboxUnlinkedException unlinkException) { // app has unlinked from sync backend.
			unlinkException.printStackTrace();
			errorCode = 16776967;
			errorMessage = "This app wasn't authenticated properly.";
		}  catch (DropboxIOException e) {
			e.printStackTrace();
			errorCode = 16776961;
			errorMessage = "Network error.";
		} catch (DropboxParseException e) {
			e.printStackTrace();
			errorCode = 16776965;
			errorMessage = "Dropbox error.";
		} catch (DropboxServerException e) {	// something wrong happened in server side.
			// Server errors and generic Dropbox errors share one code; only the message tells them
			// apart.
			errorCode = 16777215;
			errorMessage = "Dropbox error.";
			e.printStackTrace();
		} catch (DropboxException e) {
			errorCode = 16777215;
			errorMessage = "Unknown error.";
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 16777215;
			errorMessage = "Unknown error.";
		} finally {
			// On failure this replaces any account the manager held with null, so the next
			// getAccount call fetches again.
			owner.account = account;
			if (callback != null) {
				if (errorCode > 0) {
					callback.onError(errorCode, errorMessage, null);
				} else {
					callback.onSuccess(owner.account);
				}
			}
		}
	}
}
