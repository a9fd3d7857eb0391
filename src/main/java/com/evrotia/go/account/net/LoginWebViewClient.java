/*
 * Drives the login WebView. It hides the loading view once a page finishes or fails, and on a load
 * error it swaps in a bundled timeout page with a "setting" JavaScript bridge. The ticket,
 * consumer key and handler are kept only to build that NetworkSettingJS bridge. After every
 * finished page, the "usercenter" bridge is registered and its requestGoAccountPackage is called.
 */
package com.evrotia.go.account.net;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evrotia.go.account.usercenter.NetworkSettingJS;
import com.evrotia.go.account.usercenter.UserCenterJavaScript;

/**
 * WebView的客户端控制
 */
public class LoginWebViewClient extends WebViewClient {
	private Context context = null;
	private LinearLayout loadingView = null;
	private String language = null;
    private Handler handler =null;
    private String ticket=null;
    private String consumerKey=null;
    private UserCenterJavaScript userCenterJs = null;
	private WebView webView=null;

	/**
	 * 初始化方法
	 * @param context
	 * @param loadingView
	 * @param language
	 */
	public LoginWebViewClient(Context context,WebView webView, LinearLayout loadingView, String language,String ticket,String consumerKey,Handler handler,UserCenterJavaScript userCenterJs) {
		this.context = context;
		this.loadingView = loadingView;
		this.language = language;
        this.handler=handler;
        this.ticket=ticket;
        this.consumerKey=consumerKey;
        this.userCenterJs =userCenterJs;
        this.webView=webView;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (loadingView != null && loadingView.isShown()) {
			loadingView.setVisibility(View.GONE);
		}
		// The error page is loaded into the WebView given to the constructor, while the bridge is
		// registered on the WebView that reported the error.
		if (webView != null) {
            // 屏幕宽度，即"宽*高"中"*"之前的部分
            String screenSize = AppInfo.getScreenSize(context);
            int starIndex = screenSize.indexOf('*');
            String sizeForPadding = starIndex >= 0 ? screenSize.substring(0, starIndex) : screenSize;
            // Example: "480*800" gives 480 and the full page; "0" (no WindowManager) gives 0 and
            // the mini page.
            int screenWidth = Integer.parseInt(sizeForPadding);
            view.addJavascriptInterface(new NetworkSettingJS(context,handler,ticket,consumerKey,view), "setting");
			// language must not be null. Any value other than "zh-CN" selects the English pages.
			if(language.equals("zh-CN")){
                if(screenWidth > 320){
				    webView.loadUrl("file:///android_asset/connection_timeout_cn.html");
                }else{
                    webView.loadUrl("file:///android_asset/connection_timeout_cn_mini.html");
                }
			}else{
                if(screenWidth > 320){
				    webView.loadUrl("file:///android_asset/connection_timeout_en.html");
                }else{
                    webView.loadUrl("file:///android_asset/connection_timeout_en_mini.html");
                }
			}
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
        if(userCenterJs!=null){
            view.addJavascriptInterface(userCenterJs, "usercenter");
            // Runs on every finished page, including the bundled timeout page.
            userCenterJs.requestGoAccountPackage();
        }
		if (loadingView != null && loadingView.isShown()) {
			loadingView.setVisibility(View.GONE);
		}
	}

}
