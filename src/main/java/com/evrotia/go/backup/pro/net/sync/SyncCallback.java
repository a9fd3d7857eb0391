package com.evrotia.go.backup.pro.net.sync;

/**
 * Callback used to notify client running state.
 */
public interface SyncCallback {

	/**
	 * 操作成功回调。
	 */
	public void onSuccess(Object obj);
	
	/**
	 * 操作失败回调。
	 * @param errCode 错误码。
	 * @param errMsg 错误信息。
	 * @param obj 附加数据。
	 */
	public void onError(int errCode, String errMsg, Object obj);
	
}
