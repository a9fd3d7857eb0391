/*
 * Adjusts the native header to the loaded page by its title. The user center page gets its title,
 * a visible menu and divider, and the usercenter bridge. Other pages hide the menu and divider,
 * and the two email pages get their own titles.
 */
package com.evrotia.go.account.usercenter;

import android.text.TextUtils;
import android.view.View;

class TitleUpdater implements Runnable {

	final PageTitleThread pageTitleThread;

	TitleUpdater(PageTitleThread pageTitleThread) {
		this.pageTitleThread = pageTitleThread;
	}

	@Override
	public void run() {
		String title = pageTitleThread.webViewClient.webView.getTitle();
		if (!TextUtils.isEmpty(title)) {
			if (title.equals("个人中心") || title.equals("User Center")) {
				// The string resource is looked up by name in the hosting app's package, so that
				// app has to define go_account_usercenter.
				pageTitleThread.webViewClient.titleView.setText(pageTitleThread.webViewClient.context
								.getResources()
								.getIdentifier("go_account_usercenter",
										"string",
										pageTitleThread.webViewClient.context
												.getPackageName()));
				pageTitleThread.webViewClient.menuButton.setVisibility(View.VISIBLE);
				pageTitleThread.webViewClient.dividerView.setVisibility(View.VISIBLE);
				// Only a client built with a script attaches the bridge; the clients that
				// dispatcherTo creates pass null.
				if (pageTitleThread.webViewClient.userCenterJavaScript != null) {
					pageTitleThread.webViewClient.webView.addJavascriptInterface(
							pageTitleThread.webViewClient.userCenterJavaScript, // 使用原生类的方法
							"usercenter");
					pageTitleThread.webViewClient.userCenterJavaScript.requestGoAccountPackage();
				}

			} else {
				if (title.equals("验证邮箱") || title.equals("change email")) {
					pageTitleThread.webViewClient.titleView.setText(pageTitleThread.webViewClient.context
									.getResources()
									.getIdentifier("go_account_emailvalidate",
											"string",
											pageTitleThread.webViewClient.context
													.getPackageName()));
				}

				// This test runs after the previous one, so the title change email ends up with
				// the go_account_emailreset text.
				if (title.equals("修改账号邮箱") || title.equals("change email")) {
					pageTitleThread.webViewClient.titleView.setText(pageTitleThread.webViewClient.context
									.getResources()
									.getIdentifier("go_account_emailreset",
											"string",
											pageTitleThread.webViewClient.context
													.getPackageName()));
				}

				pageTitleThread.webViewClient.menuButton.setVisibility(View.GONE);
				pageTitleThread.webViewClient.dividerView.setVisibility(View.GONE);
			}
		}
	}

}
