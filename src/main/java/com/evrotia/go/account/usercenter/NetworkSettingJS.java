/*
 * JavaScript bridge for the offline and retry pages. Each button method posts a runnable to the
 * handler, which then opens system settings or reloads the WebView. loadNetworkError picks a local
 * offline page by language and screen width.
 */
package com.evrotia.go.account.usercenter;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.token.NetworkUtils;

/**
 * 网络设置页面的JS
 */
public class NetworkSettingJS {

    private int dpi = 0;
    /**
     * Widths above 320 get the full offline page; 320 and below get the mini one.
     */
    private int dpiThreshold = 320;

    public NetworkSettingJS(Context context, Handler handler, String token,
                     String consumerKey, WebView webView) {
        this.context = context;
        this.handler = handler;
        this.token = token;
        this.consumerKey = consumerKey;
        this.webView = webView;
        lang = AppInfo.getLocale();
        // Keeps the part before the first *, e.g. 720*1280 gives 720; a non-numeric part makes the
        // constructor throw NumberFormatException.
        dpi = Integer.parseInt(AppInfo.getScreenSize(context)
                .split("\\*")[0]);
    }

    Context context = null;

    private Handler handler = null;

    String token = null;

    String consumerKey = null;

    WebView webView = null;

    String lang = null;

    /**
     * 网络设置按钮
     */
    @JavascriptInterface
    public void onNetworkSetting() {
        // Bridge calls arrive off the main thread, so the work is posted to handler rather than
        // done here.
        handler.post(new SettingsOpener(this));
    }

    /**
     * 重试
     */
    @JavascriptInterface
    public void onNetworkAgain() {
        handler.post(new NetworkRetry(this));
    }

    // 邮箱验证页面的重试按钮
    @JavascriptInterface
    public void onEmailValidateAgain() {
        handler.post(new EmailValidateRetry(this));
    }

    /**
     * 网络不可用时，加载网络不可用的提示页面
     */
    final void loadNetworkError() {
        // With a network present nothing is loaded here, and the caller's own loadUrl decides the
        // page.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (lang.equals("zh-CN")) {
                if (dpi > dpiThreshold) {
                    webView.loadUrl("file:///android_asset/network_unavaliable_cn.html");
                } else {
                    webView.loadUrl("file:///android_asset/network_unavaliable_cn_mini.html");
                }
            } else {
                if (dpi > dpiThreshold) {
                    webView.loadUrl("file:///android_asset/network_unavaliable_en.html");
                } else {
                    webView.loadUrl("file:///android_asset/network_unavaliable_en_mini.html");
                }
            }
        }
    }

}
