/*
 * Thread that only posts a TitleUpdater to the client's handler, so the page title is read on that
 * handler's thread.
 */
package com.evrotia.go.account.usercenter;

/**
 * 设置页面标题
 */
class PageTitleThread extends Thread {
	final UserCenterWebViewClient webViewClient;

	PageTitleThread(UserCenterWebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}

	@Override
	public void run() {
		webViewClient.handler.post(new TitleUpdater(this));
	}

}
