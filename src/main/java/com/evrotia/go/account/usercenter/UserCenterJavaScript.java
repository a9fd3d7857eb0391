/*
 * Bridge that the user center page calls under the name usercenter. It gives the page the member
 * apps that carry GAccountKey meta-data and reports whether the market app is installed. It also
 * starts helper threads that launch apps, open URLs and open the market. Installed packages are
 * loaded by a thread started in the constructor. TitleUpdater calls requestGoAccountPackage, which
 * starts LoadDataThread with this instance, and onResult pushes the packages into the page's init
 * function.
 */
package com.evrotia.go.account.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evrotia.go.account.AccountManager;
import com.evrotia.go.account.LogOutListener;
import com.evrotia.go.account.data.InstalledApp;

/**
 * 个人中心页面的JavaScript接口
 */
public class UserCenterJavaScript implements LogOutListener {
    /**
     * Written by InstalledAppsLoader and read by hasInstalledMarket; it stays null until one of
     * them fills it.
     */
    ArrayList installedApps = null;

    private Activity activity;

    Context context;

    WebView webView = null;

    /**
     * Created on the constructing thread, so this object has to be built on a thread with a
     * Looper; posted runnables run there.
     */
    private Handler handler = new Handler();

    private ImageButton menuButton = null;

    private TextView dividerView = null;

    LinearLayout layout = null;

    /**
     * hasInstalledMarket compares package names against this, returning installedMarketFlag (0) or
     * marketInstalledValue (1).
     */
    String marketPackage = "com.android.vending";

    private int installedMarketFlag = 0;

    private int marketInstalledValue = 1;

    /**
     * Starts as an empty array, so getPackages gives [] until another array is stored.
     */
    JSONArray packages = null;

    private TextView titleView = null;

    private Handler activityHandler = null;

    AccountManager accountManager = null;

    String consumerKey = null;

    String consumerSecret = null;

    int requestCode = 0;

    String accessToken = null;

    LogOutListener listener = null;

    private String token = null;

    public UserCenterJavaScript(Activity context, WebView webView, TextView titleView, Handler handler, ImageButton menuButton, TextView dividerView, LinearLayout linearLayout, String consumerKey, String consumerSecret, int requestCode, String accessToken, LogOutListener listener, String token) {
        this.context = context;
        this.activity = context;
        this.webView = webView;
        this.titleView = titleView;
        this.menuButton = menuButton;
        this.dividerView = dividerView;
        activityHandler = handler;
        layout = linearLayout;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.requestCode = requestCode;
        this.accessToken = accessToken;
        this.listener = listener;
        packages = new JSONArray();
        this.token = token;

        // The loader runs alongside the caller; if hasInstalledMarket is called before the loader
        // finishes, it queries the packages itself.
        new InstalledAppsLoader(this).start();
        accountManager = AccountManager.getInstance(this.context);
    }

    /**
     * 页面加载完成后，把应用列表传给页面的init方法
     *
     */
    public void onResult() {
        // Posted so that the loadUrl inside InitPageRunnable runs on the handler's thread.
        handler.post(new InitPageRunnable(this));
    }

    /**
     * 获取有GO账户key的应用包名
     */
    public void requestGoAccountPackage() {
        new LoadDataThread(this).start();
    }

    /**
     * 返回有GO账户key的应用列表
     *
     */
    @JavascriptInterface
    public String getPackages() {
        return packages.toString();
    }

    /**
     * 打开应用商店中的应用
     *
     */
    @JavascriptInterface
    public void openActivity(String packageName) {
        // Starts LaunchAppThread with this bridge and the package, so the call returns to the page
        // at once.
        new LaunchAppThread(this, packageName).start();
    }

    /**
     * 是否安装有Market
     *
     * @return 返回0是不存在market，返回1是存在market
     */
    @JavascriptInterface
    public int hasInstalledMarket() {
        // Returns 1 when any installed package equals marketPackage and 0 otherwise; the loop
        // checks every entry and does not stop at the first match.
        int returnValue = installedMarketFlag;
        if (installedApps == null) {
            installedApps = queryInstalledApps();
        }
        for (InstalledApp app : (ArrayList<InstalledApp>) installedApps) {
            if (app.packageName.equals(marketPackage)) {
                returnValue = marketInstalledValue;
            }
        }
        return returnValue;
    }

    /**
     * 打开下载界面
     *
     */
    @JavascriptInterface
    public void openDownload(String url) {
        new OpenUrlThread(this, url).start();
    }

    /**
     * 界面跳转
     *
     * @param url         跳转界面的地址
     * @param packageName 未使用
     */
    @JavascriptInterface
    public void dispatcherTo(String url, String packageName) {
        if (layout != null) {
            handler.post(new HideViewRunnable(this));

        }
        webView.loadUrl(url);
        // The replacement client gets no script, so pages it finishes never get the usercenter
        // bridge or a requestGoAccountPackage call from TitleUpdater.
        webView.setWebViewClient(new UserCenterWebViewClient(webView,
                activityHandler, titleView, menuButton, dividerView, activity, token, null));

    }

    /**
     * 打开market界面内的应用下载界面
     *
     * @param packageName 应用包名
     */
    @JavascriptInterface
    public void openMarket(String packageName) {
        // Starts OpenUrlAndLaunchAppThread with this bridge and the package, so the call returns
        // to the page at once.
        new OpenUrlAndLaunchAppThread(this, packageName).start();
    }

    /**
     * 账户登出，Javascript的接口须加onAccountLogout()方法
     *
     */
    @JavascriptInterface
    public void onAccountLogout() {
        handler.post(new LogOutRunnable(this));
    }


    /**
     * Lists every installed package, not only launchable ones, and loads each label through the
     * PackageManager.
     */
    final ArrayList queryInstalledApps() {
        ArrayList apps = new ArrayList();
        List<PackageInfo> pi = context.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < pi.size(); i++) {
            PackageInfo packageInfo = pi.get(i);
            InstalledApp app = new InstalledApp();
            app.label = packageInfo.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
            app.packageName = packageInfo.packageName;
            apps.add(app);
        }
        return apps;
    }

    /**
     * Builds the list from the given context rather than from the context field.
     */
    final JSONArray getGoAccountPackages(Context context) {
        return buildGoAccountPackages(context);
    }

    /**
     * 加载有GO账户key值的apk
     */
    private JSONArray buildGoAccountPackages(Context context) {
        // Uses the same launcher-activity and GAccountKey test as TokenStore, so it lists the apps
        // that share the token; an app with several launcher activities appears once per activity.
        JSONArray result = new JSONArray();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appList = pm.queryIntentActivities(intent,
                PackageManager.GET_META_DATA);
        String pkg = null;
        String name = null;
        String groupKey = null;
        for (ResolveInfo info : appList) {
            ApplicationInfo application = info.activityInfo.applicationInfo;
            if (application != null) {
                pkg = application.packageName;
                name = application.loadLabel(context.getPackageManager()).toString();
                if (application.metaData != null) {
                    groupKey = application.metaData
                            .getString("GAccountKey");
                    if (!TextUtils.isEmpty(groupKey)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Each entry holds the label as appname and the package name as pname.
                            jsonObject.put("appname", name);
                            jsonObject.put("pname", pkg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        result.put(jsonObject);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void AccountLogOutSuccess() {

    }

    @Override
    public void logOutError(int errorCode) {

    }

}
