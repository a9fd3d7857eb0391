/*
 * WebViewClient for the user center pages. After each page finishes, it starts PageTitleThread to
 * adjust the header. On a load error it either moves to NetworkSettingActivity or shows a local
 * timeout page. It sends every link the page follows to an outside app.
 */
package com.evrotia.go.account.usercenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrotia.go.account.activitys.NetworkSettingActivity;
import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.token.NetworkUtils;

public class UserCenterWebViewClient extends WebViewClient {

    public UserCenterWebViewClient(WebView webView, Handler handler,
                                   TextView titleView, ImageButton menuButton, TextView dividerView,
                                   Activity activity, String token, UserCenterJavaScript javaScript) {
        this.webView = webView;
        this.handler = handler;
        this.titleView = titleView;
        this.menuButton = menuButton;
        this.dividerView = dividerView;
        this.context = activity;
        this.activity = activity;
        // The token is handed on to NetworkSettingJS when a load error occurs.
        this.ticket = token;
        userCenterJavaScript = javaScript;
    }

    WebView webView;

    Handler handler = null;

    TextView titleView = null;

    ImageButton menuButton = null;

    TextView dividerView = null;

    Context context;

    private Activity activity;

    private String ticket = null;

    /**
     * May be null, in which case TitleUpdater attaches no usercenter bridge.
     */
    UserCenterJavaScript userCenterJavaScript = null;

    /*
     * （非 Javadoc） 加载完成
     *
     * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
     * java.lang.String)
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // The title is read later through the handler, not on this callback's thread.
        new PageTitleThread(this).start();
    }

    /*
     * （非 Javadoc） 页面加载错误
     *
     * @see
     * android.webkit.WebViewClient#onReceivedError(android.webkit.WebView,
     * int, java.lang.String, java.lang.String)
     */
    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        if (webView != null) {
            String lang = AppInfo.getLocale();
            // Parsed the same way as in NetworkSettingJS, before the network check.
            int dpi = Integer.parseInt(AppInfo.getScreenSize(context)
                    .split("\\*")[0]);
            // The setting bridge is registered before either page is shown, with the ticket and no
            // consumer key.
            webView.addJavascriptInterface(new NetworkSettingJS(context,
                    handler, ticket, null, webView), "setting");
            // When offline, this activity is replaced by NetworkSettingActivity, which receives
            // the locale as the lang extra.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Intent intent = new Intent(activity,
                        NetworkSettingActivity.class);
                intent.putExtra("lang", lang);
                activity.startActivity(intent);
                activity.finish();
            } else {
                // When online, zh-CN picks the Chinese timeout page and any other locale the
                // English one; a width above 320 picks the full version rather than the mini one,
                // e.g. 720 gives the full page.
                if (lang.equals("zh-CN")) {
                    if (dpi > 320) {
                        webView.loadUrl("file:///android_asset/email_validate_timeout_cn.html");
                    } else {
                        webView.loadUrl("file:///android_asset/email_validate_timeout_cn_mini.html");
                    }
                } else {
                    if (dpi > 320) {
                        webView.loadUrl("file:///android_asset/email_validate_timeout_en.html");
                    } else {
                        webView.loadUrl("file:///android_asset/email_validate_timeout_en_mini.html");
                    }
                }
            }
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL itself; if no activity handles the
        // URL, false lets the WebView load it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean result = false;
        try {
            context.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

}
