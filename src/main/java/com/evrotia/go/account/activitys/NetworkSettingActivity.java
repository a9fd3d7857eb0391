/*
 * Shows a bundled offline help page in a WebView when the network is unavailable. onCreate reads
 * the language extra and the screen width, then sets up the WebView with JavaScript and a bridge
 * object that pages see as setting. It then picks one of four asset pages: Chinese for zh-CN and
 * English for any other value, each in a full or a mini form chosen by width.
 */
package com.evrotia.go.account.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.usercenter.NetworkSettingJS;

public class NetworkSettingActivity extends GAccountBaseActivity {
	WebView			webView		= null;
	private TextView	topMsg		= null;
	private String		lang		= null;
	
	private Handler	handler				= null;
	
	private int		screenWidth			= 0;
	
	/**
	 * Widths above 320 get the full page, and 320 or less gets the mini page, so 320*480 loads the
	 * mini one.
	 */
	private int	widthThreshold	= 320;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			lang = intent
					.getStringExtra("lang");
		} 
		String screenInfo = AppInfo.getScreenSize(getApplicationContext());
		// Width is the part of the screen info before "*", so "480*800" gives 480.
		String sw = screenInfo.split("\\*")[0];
		screenWidth = Integer.parseInt(sw);
		
		setContentView(getLayoutResId("go_account_network_browser"));
		this.topMsg = (TextView) findViewById(getIdResId("go_account_network_brower_top_msg"));
		this.webView = (WebView) findViewById(getIdResId("go_account_network_brower_webview"));
		this.topMsg.setText(getString(getStringResId("network_setting")));
		WebSettings settings = webView.getSettings();
		// 启用javascript
		settings.setJavaScriptEnabled(true);
		// 设置webview不支持多窗口
		settings.setSupportMultipleWindows(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebChromeClient(new NetworkWebChromeClient(this));
		handler = new Handler();
		webView.addJavascriptInterface(new NetworkSettingJS(this, handler, null, null, null), "setting");
		if (lang.equals("zh-CN")) {
			if (screenWidth > widthThreshold) {
				loadPage("file:///android_asset/network_unavaliable_cn.html");
			} else {
				loadPage("file:///android_asset/network_unavaliable_cn_mini.html");
			}
		} else {
			if (screenWidth > widthThreshold) {
				loadPage("file:///android_asset/network_unavaliable_en.html");
			} else {
				loadPage("file:///android_asset/network_unavaliable_en_mini.html");
			}
		}
	}
	
	private void loadPage(String url) {
		// Posting defers the load to a later pass of the main thread's message queue instead of
		// loading inside onCreate.
		handler.post(new NetworkLoadUrlRunnable(this, url));
	}
}
