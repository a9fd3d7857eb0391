/*
 * Calls the page's JavaScript init function with the JSON text of the member app list from
 * getPackages.
 */
package com.evrotia.go.account.usercenter;

class InitPageRunnable implements Runnable {

	final UserCenterJavaScript script;

	InitPageRunnable(UserCenterJavaScript script) {
		this.script = script;
	}

	@Override
	public void run() {
		String jsString = "javascript:init('" + script.getPackages() + "')";
		script.webView.loadUrl(jsString);
	}

}
