/*
 * Hosts a WebView page whose address comes from the "url" extra and whose title, menu and script
 * bridge are chosen by the integer "flag" extra. onCreate reads the intent, binds the views and
 * the stored token, configures the WebView, then picks the page setup and loads the address; this
 * order matters because the setup needs the bound views. The shared Handler, title, menu button
 * and divider are handed to the script bridge and the web clients, which update them as pages
 * load. Back first closes the menu and then walks the WebView history, and a successful logout
 * returns RESULT_OK to the caller.
 */
package com.evrotia.go.account.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.go.account.AccountManager;
import com.evrotia.go.account.LogOutListener;
import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.net.LoginWebViewClient;
import com.evrotia.go.account.data.OAuthToken;
import com.evrotia.go.account.token.AccessTokenStore;
import com.evrotia.go.account.usercenter.UserCenterJavaScript;
import com.evrotia.go.account.usercenter.UserCenterWebViewClient;

/**
 * 浏览器界面
 * 
 * 
 */
public class BrowerActivity extends GAccountBaseActivity implements LogOutListener
{

	/**
	 * request id
	 */
	final int requestCode = 1007;
	/**
	 * netview
	 */
	WebView webView = null;
	/**
	 * load view
	 */
	LinearLayout loadView = null;
	/**
	 * handler
	 */
	Handler handler = new Handler();
	/**
	 * 标题
	 */
	TextView titleView = null;
	/**
	 * menu按钮
	 */
	ImageButton menuButton = null;
	/**
	 * 分隔线
	 */
	TextView dividerView = null;
	/**
	 * ticket
	 */
	String ticket;
	/**
	 * language
	 */
	String language;
	/**
	 * 加载的网址
	 */
	private String url;
	/**
	 * 页面类型标识
	 */
	private int pageFlag;
	/**
	 * 应用Key
	 */
	String appKey = null;
	/**
	 * 应用Secret
	 */
	String consumerSecret = null;
	/**
	 * menu
	 */
	LinearLayout topListView = null;
	/**
	 * 登录token
	 */
	private String accountToken = null;
	/**
	 * 邮箱验证
	 */
	private TextView emailValidateView = null;
	/**
	 * logout
	 */
	private TextView logoutView = null;
	/**
	 * 公共类
	 */
	AccountManager accountManager = null;
	/**
	 * menu 显示与隐藏
	 */
	boolean menuShown = false;
	/**
	 * usercenter JavaScript
	 */
	UserCenterJavaScript jsBridge = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.getLayoutResId("go_account_brower"));
		readIntent();
		bindViews();
		language = AppInfo.getLocale();
		setupWebView();
		// Flag 5 is the only case that shows the menu and registers the script bridge under the
		// name "usercenter", so jsBridge stays null for every other flag and is passed on as null.
		// A missing flag defaults to 1 in readIntent, and any unlisted value, such as the 3 sent
		// by GAccountLoginBaseActivity.openBrowser, falls to the last branch.
		if (pageFlag == 5) {
			// UserCenter
			menuButton.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
			titleView.setText(this.getStringResId("go_account_usercenter"));
			jsBridge = new UserCenterJavaScript(this,
					webView, titleView, handler, menuButton, dividerView, topListView, appKey, consumerSecret, requestCode,
					accountToken, this,ticket);
			webView.addJavascriptInterface(jsBridge, "usercenter");
		} else if (pageFlag == 2) {
			// 隐私条款
			titleView.setText(this
					.getStringResId("go_account_brower_privacy"));
		} else if (pageFlag == 4) {
			titleView.setText(this
					.getStringResId("go_account_modify_password"));
		} else if (pageFlag == 1) {
			// 注册条款
			titleView
					.setText(this.getStringResId("go_account_brower_user"));
		} else {
			// 找回密码
			titleView.setText(this
					.getStringResId("go_account_get_password"));
		}
		// The client is set before loadUrl so the first load already goes through it; it receives
		// the loading view that bindViews made visible.
		webView.setWebViewClient(new LoginWebViewClient(this, webView,
				loadView, language, ticket, appKey, handler,jsBridge));
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// While the menu list is shown, any key, not only back, just hides it and is consumed, so
		// menuShown stays in step with the list.
		if (topListView.isShown()) {
			topListView.setVisibility(View.GONE);
			menuShown = false;
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			// After going back, the client is replaced with a UserCenterWebViewClient whatever the
			// page flag was, so later loads no longer use the LoginWebViewClient from onCreate.
			webView.setWebViewClient(new UserCenterWebViewClient(webView,
					handler, titleView, menuButton, dividerView, this, ticket,jsBridge));
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * @Title: readIntent 
	 * @Description: 获取Intent值
	 */
	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			// Without a "flag" extra the page opens as flag 1, and missing string extras leave
			// their fields null.
			pageFlag = intent.getIntExtra("flag", 1);
			ticket = intent.getStringExtra("ticket");
			appKey = intent.getStringExtra("appkey");
			consumerSecret = intent.getStringExtra("consumer_secret");
		}
	}

	/**
	 * @Title: bindViews 
	 * @Description: 绑定UI控件
	 */
	private void bindViews() {
		topListView = (LinearLayout)findViewById(this.getIdResId("go_account_browser_top_listview"));
		emailValidateView = (TextView)findViewById(this.getIdResId("go_account_browser_emailvalidate"));
		emailValidateView.setText(this.getStringResId("go_account_emailvalidate"));
		emailValidateView.setOnClickListener(new BrowerNetworkClickListener(this));
		logoutView = (TextView)findViewById(this.getIdResId("go_account_browser_logout"));
		logoutView.setText(this.getStringResId("go_account_logout"));
		logoutView.setOnClickListener(new BrowerLogoutClickListener(this));
		// The stored access token is read here so it is already set when onCreate hands
		// accountToken to the script bridge.
		accountToken = new OAuthToken(AccessTokenStore.loadAccessToken(this.getApplicationContext())).getAccessToken();
		titleView = (TextView) findViewById(this.getIdResId("go_account_brower_top_msg"));
		menuButton = (ImageButton) findViewById(this.getIdResId("go_account_browser_menu_id"));
		dividerView = (TextView) findViewById(this.getIdResId("go_account_menu_partingline"));
		webView = (WebView) findViewById(this.getIdResId("go_account_brower_webview"));
		loadView = (LinearLayout) findViewById(this.getIdResId("load_view"));
		loadView.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(new BrowerToggleClickListener(this));
	}

	/**
	 * web view 初始化
	 */
	private void setupWebView() {
		accountManager = AccountManager.getInstance(this);
		WebSettings settings = webView.getSettings();
		// JavaScript must be on for the "usercenter" bridge added in onCreate to be callable from
		// the page.
		settings.setJavaScriptEnabled(true);
		settings.setSupportMultipleWindows(false);
		webView.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
		webView.setVerticalScrollBarEnabled(false); // 垂直不显示滚动条
		// touchListener is set by a field initializer, so it already exists when this runs even
		// though it is declared further down.
		webView.setOnTouchListener(touchListener);
		webView.setWebChromeClient(new BrowerProgressChromeClient(this));
	}

	/**
	 * touch listener
	 */
	private View.OnTouchListener touchListener = new BrowerTouchListener(this);

	@Override
	public void AccountLogOutSuccess() {
		// RESULT_OK tells the starting activity that logout finished; logOutError leaves the page
		// open.
		setResult(Activity.RESULT_OK);
		this.finish();
	}

	@Override
	public void logOutError(int errorCode) {
	}
}
