/*
 * Coordinates account sign-in, registration, consent, logout and the web account center through
 * one shared instance. Each start method stores a PendingRequest under a newly incremented static
 * requestId and keeps the caller's callback. It then opens a screen, or in login first tries the
 * saved session and stored token. Answers come back through continueLogin, continueRegister or
 * LoginRequester into routeResult, which opens the consent screen or calls deliverResult, while
 * failures go to deliverErrorCode. Both delivery methods look only at the current requestId, so
 * only the most recently started request is answered.
 */
package com.evrotia.go.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evrotia.go.account.activitys.BrowerActivity;
import com.evrotia.go.account.activitys.LoginActivity;
import com.evrotia.go.account.activitys.PermissionsActivity;
import com.evrotia.go.account.activitys.RegisterActivity;
import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.net.EmailDomains;
import com.evrotia.go.account.data.AccountBundle;
import com.evrotia.go.account.data.AccountSession;
import com.evrotia.go.account.data.ExtraInfo;
import com.evrotia.go.account.data.OAuthToken;
import com.evrotia.go.account.data.UserInfo;
import com.evrotia.go.account.token.AccessTokenStore;
import com.evrotia.go.account.token.NetworkUtils;
import com.evrotia.go.account.token.TokenStore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class manager all the account interfaces
 */
public class AccountManager {

    /**
     * Shared instance made by the first getInstance call; it is never reassigned after that.
     */
    private static AccountManager instance;

    /**
     * Context from the first getInstance call, used for activities, session writes, broadcasts,
     * toasts and the package manager; only loadCredential reads appContext instead.
     */
    private Context context;

    /**
     * Overwritten by the context of every getInstance call, so it can differ from context; only
     * loadCredential reads it.
     */
    private static Context appContext;

    /**
     * Session taken from storage by loadCredential or handed in by continueLogin or
     * continueRegister; startPermissions reads its token, so one of those must have run first.
     */
    private AccountSession credential;

    /**
     * Shared counter that rises before each new request is stored, so the first request is keyed
     * 2; the delivery methods look up only its current value.
     */
    public static int requestId = 1;

    /**
     * Raw map from boxed requestId to PendingRequest; an entry is removed once a success is
     * delivered for it.
     */
    private Map pendingRequests;

    public int mode = 0;

    /**
     * Callback of the most recently started request; each start overwrites it, and the delivery
     * methods call this field rather than the callback kept in the PendingRequest.
     */
    private AccountCallback callback;

    /**
     * Optional; when unset or returning null, LoginActivity is opened instead, and the two
     * providers below fall back the same way to RegisterActivity and PermissionsActivity.
     */
    private LoginIntentProvider loginIntentProvider;

    private RegisterIntentProvider registerIntentProvider;

    private PermissionsIntentProvider permissionsIntentProvider;

    private AccountManager(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        pendingRequests = new HashMap();
    }

    /**
     * Each call points appContext at the given context, but only the first call's context and mode
     * 0 go into the instance; later contexts change only where loadCredential reads the session.
     */
    public static AccountManager getInstance(Context context) {
        if (appContext != null) {
            appContext = null;
        }
        appContext = context;
        if (instance == null) {
            instance = new AccountManager(context, 0);
        }
        return instance;
    }

    /**
     * Acts only when an entry exists under the current requestId and a callback is set: it wraps
     * token, secret and uid in an OAuthToken, passes it with the caller's requestCode and user
     * info to onSuccess, then removes the entry so a repeat delivery for that id is ignored.
     */
    public void deliverResult(String token, String accessSecret, String uid, int requestCode,
            UserInfo userInfo) {

        if (pendingRequests.containsKey(requestId)) {
            PendingRequest pendingRequest = (PendingRequest) pendingRequests.get(requestId);
            if (pendingRequest != null && callback != null && pendingRequests != null) {
                callback.onSuccess(new OAuthToken(token, accessSecret, uid), requestCode, userInfo);
                pendingRequests.remove(requestId);
            }
        }
    }

    /**
     * Looks up the entry under the current requestId the same way and hands the code to onFailure;
     * LoginRequester sends -4001 for parse errors, 4003 for network errors and the server's own
     * code otherwise.
     */
    public void deliverErrorCode(int errorCode, int requestCode) {
        if (pendingRequests.containsKey(requestId)) {
            PendingRequest pendingRequest = (PendingRequest) pendingRequests.get(requestId);
            if (pendingRequest != null && callback != null && pendingRequests != null) {
                callback.onFailure(errorCode, requestCode);
                pendingRequests.remove(pendingRequest);
            }
        }
    }

    /**
     * A null callback reuses the one kept from the previous request; if that is also null, later
     * deliveries are skipped.
     */
    public void startLogin(String consumer_key, String consumer_secret, int requestCode,
            ExtraInfo extrainfo,
            AccountCallback callback) {
        if (callback == null) {
            startLoginActivity(consumer_key, consumer_secret, requestCode, extrainfo,
                    this.callback);
        } else {
            startLoginActivity(consumer_key, consumer_secret, requestCode, extrainfo, callback);
        }
    }

    /**
     * Same null fallback as startLogin, but opens the registration screen.
     */
    public void startRegister(String consumer_key, String consumer_secret, int requestCode,
            ExtraInfo extrainfo,
            AccountCallback callback) {
        if (callback == null) {
            startRegisterActivity(consumer_key, consumer_secret, requestCode, extrainfo,
                    this.callback);
        } else {
            startRegisterActivity(consumer_key, consumer_secret, requestCode, extrainfo, callback);
        }
    }

    /**
     * An empty token with a non-empty permission list means consent is still needed, so the
     * permissions screen opens. Otherwise the token goes to the callback.
     */
    public void routeResult(String token, List permissions, String consumer_key, String consumer_secret,
                            int requestCode, String requestToken, String requestSecret, String accessSecret, String uid, UserInfo userInfo) {

        // For token "" and permissions ["a"] the consent screen opens; for token "" with a null or
        // empty list, deliverResult still runs and passes the empty token on.
        if (TextUtils.isEmpty(token) && permissions != null && permissions.size() > 0) {
            startPermissions(consumer_key, consumer_secret, requestCode, permissions, requestToken, requestSecret);
        } else {
            deliverResult(token, accessSecret, uid, requestCode, userInfo);
        }
    }

    /**
     * Stores and reports a session saved under appContext; when none exists it returns false and
     * leaves credential as it was.
     */
    private boolean loadCredential(String consumer_key, String consumer_secret, int requestCode) {
        AccountSession session = AccountSession.loadSession(appContext);
        if (session != null) {
            credential = session;
            return true;
        }
        return false;
    }

    /**
     * The bundle's tokenBundle and oauthToken must be non-null, since the access token, secret and
     * uid are read from them.
     */
    public void continueRegister(AccountSession session, String consumer_key, String consumer_secret,
            int requestCode, AccountBundle bundle, UserInfo userInfo) {
        credential = session;
        // Saved before routing, because startPermissions may read credential's token right after.
        credential.saveSession(context);
        routeResult(bundle.tokenBundle.oauthToken.getAccessToken(), bundle.permissions, consumer_key,
                consumer_secret, requestCode, bundle.requestToken, bundle.requestSecret,
                bundle.tokenBundle.oauthToken.getAccessSecret(),
                bundle.tokenBundle.oauthToken.getUid(), userInfo);
    }

    /**
     * Same steps as continueRegister: the session is saved first, then the bundle's token, secret
     * and uid are routed.
     */
    public void continueLogin(AccountSession session, String consumer_key, String consumer_secret,
            int requestCode, AccountBundle bundle, UserInfo userInfo) {
        credential = session;
        credential.saveSession(context);
        routeResult(bundle.tokenBundle.oauthToken.getAccessToken(), bundle.permissions, consumer_key,
                consumer_secret, requestCode, bundle.requestToken, bundle.requestSecret,
                bundle.tokenBundle.oauthToken.getAccessSecret(),
                bundle.tokenBundle.oauthToken.getUid(), userInfo);
    }

    private void startPermissions(String consumer_key, String consumer_secret, int requestCode,
            List list, String requestToken, String requestSecret) {

        Intent intent = null;
        if (permissionsIntentProvider != null) {
            intent = permissionsIntentProvider.createIntent(context);
        }

        if (intent == null) {
            intent = new Intent(context, PermissionsActivity.class);
        }

        intent.putExtra("token", credential.getToken());
        intent.putExtra("appkey", consumer_key);
        intent.putExtra("secret", consumer_secret);
        intent.putExtra("requestToken", requestToken);
        intent.putExtra("requestSecret", requestSecret);
        intent.putExtra("requestCode", requestCode);
        // The cast throws ClassCastException if the list's class does not implement Serializable;
        // an ArrayList passes.
        intent.putExtra("permissions", (Serializable) list);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void startLoginActivity(String consumer_key, String consumer_secret, int requestCode,
            ExtraInfo extrainfo, AccountCallback callback) {
        PendingRequest pendingRequest = new PendingRequest();
        // requestId rises before storing; the containsKey guard keeps any entry already under that
        // id instead of overwriting it.
        requestId++;
        pendingRequest.requestCode = requestCode;
        pendingRequest.callback = callback;
        this.callback = callback;
        if (!pendingRequests.containsKey(requestId)) {
            pendingRequests.put(requestId, pendingRequest);
        }

        Intent intent = null;
        if (loginIntentProvider != null) {
            intent = loginIntentProvider.createIntent(context);
        }

        if (intent == null) {
            intent = new Intent(context, LoginActivity.class);
        }

        intent.putExtra("appkey", consumer_key);
        intent.putExtra("secret", consumer_secret);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("extrainfo", extrainfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void startRegisterActivity(String consumer_key, String consumer_secret,
            int requestCode, ExtraInfo extrainfo, AccountCallback callback) {
        PendingRequest pendingRequest = new PendingRequest();
        requestId++;
        pendingRequest.requestCode = requestCode;
        pendingRequest.callback = callback;
        this.callback = callback;
        if (!pendingRequests.containsKey(requestId)) {
            pendingRequests.put(requestId, pendingRequest);
        }

        Intent intent = null;
        if (registerIntentProvider != null) {
            intent = registerIntentProvider.createIntent(context);
        }

        if (intent == null) {
            intent = new Intent(context, RegisterActivity.class);
        }

        intent.putExtra("appkey", consumer_key);
        intent.putExtra("secret", consumer_secret);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("extrainfo", extrainfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 登录接口
     * 
     * @param requestCode 请求码
     * @return 返回登陆结果信息
     */

    public AccountResult login(String consumer_key, String consumer_secret, int requestCode,
            ExtraInfo extrainfo, AccountCallback callback) {
        requestId++;
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.requestCode = requestCode;
        pendingRequest.callback = callback;
        this.callback = callback;
        AccountResult result = new AccountResult();
        if (!pendingRequests.containsKey(requestId)) {
            pendingRequests.put(requestId, pendingRequest);
        }

        // No saved session opens the login screen with success false. A session plus callback
        // token, stored secret and uid returns status 200 at once, without a callback. A session
        // lacking any of the three returns status 1 and asks the server, whose answer arrives
        // through the callback.
        if (loadCredential(consumer_key, consumer_secret, requestCode)) {

            if (pendingRequests != null) {
                // this.callback was just set from the argument; a null callback reads no token.
                String readToken = this.callback != null ? this.callback.getToken() : null;
                // The stored access token string is parsed only for its secret and uid; the token
                // placed in the result is the one the callback returns.
                String accessToken = AccessTokenStore.loadAccessToken(context);
                OAuthToken storedToken = new OAuthToken(accessToken);
                String accessSecret = storedToken.getAccessSecret();
                String uid = storedToken.getUid();
                if (!TextUtils.isEmpty(readToken) && !TextUtils.isEmpty(uid)
                        && !TextUtils.isEmpty(accessSecret)) {
                    result.status = 200;
                    result.success = true;
                    result.result = new OAuthToken(readToken, accessSecret, uid);
                    return result;
                }
            }

            result.success = false;
            result.status = 1;
            // Passes the shared instance so the requester's answers reach routeResult and the
            // delivery methods of this object.
            LoginRequester requester = new LoginRequester(context,
                    AccountManager.getInstance(context));
            requester.login(consumer_key, consumer_secret, extrainfo, credential, requestCode);
        } else {
            result.success = false;
            // The extra info is not forwarded on this path; the screen receives null.
            startLoginActivity(consumer_key, consumer_secret, requestCode, null, callback);
        }

        return result;
    }

    /**
     * 登出
     * 
     * @param token 账号token
     * @param consumer_key 应用的id
     * @param requestCode 请求码
     */
    public void logOut(String token, String consumer_key, int requestCode, String consumer_secret,
                       LogOutListener listener) {

        AccountResult result = new AccountResult();
        // Code 1000 is reported only when the token argument is empty and no session is saved;
        // listener must be non-null on every path.
        if (TextUtils.isEmpty(token) && !loadCredential(consumer_key, consumer_secret, requestCode)) {
            result.success = true;
            result.status = 1000;
            listener.logOutError(1000);

        } else {
            // Local data is cleared, the app is told and success is reported before any network
            // call, so logout also completes offline.
            AccountSession session = new AccountSession(TokenStore.getToken(context));
            // The ticket is the token string TokenStore holds; when it is empty the session store
            // is left alone.
            String ticket = session.getToken();
            if (!TextUtils.isEmpty(ticket)) {
                session.clearSession(context);
                Log.v("delete ticket", "Ticket has been deleted");
            }

            // The access token store is cleared only when the caller passed a token.
            if (!TextUtils.isEmpty(token)) {
                AccessTokenStore.deleteAccessToken(context);
                Log.v("delete AccessToken", "AccessToken has been deleted");
            }

            // Other components can listen for this action to react to the logout.
            context.sendBroadcast(new Intent("com.evrotia.go.backup.logout"));
            listener.AccountLogOutSuccess();

            // The server call needs the network plus both a ticket and a token; LogOutHandler's
            // task callbacks have empty bodies, so its outcome reaches no listener.
            if (NetworkUtils.isNetworkAvailable(context) && !TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(token)) {
                result.success = false;
                result.status = 1;
                LogOutHandler logOutHandler = new LogOutHandler(context);
                logOutHandler.logOut(token, ticket, listener);
            }


        }

    }

    /**
     * 获取跳转指定网址，并携带需要的参数
     * 
     * @param consumer_key 应用的id
     * @param consumer_secret 应用的key
     * @param ticket 账号ticket
     * @param activity 发起跳转的Activity
     * @param requestCode 请求码
     */
    public void openBrowser(String consumer_key, String consumer_secret, String ticket,
            Activity activity, int requestCode) {
        // With ticket "T", key "K", lang "en" and dpi "D" the URL is the center URL plus
        // "?lang=en&tk=T&consumer_key=K&channel=200&dpi=D", joined without URL encoding; an empty
        // ticket shows a toast asking the user to log in instead.
        if (!TextUtils.isEmpty(ticket)) {
            String lang = AppInfo.getLocale();
            String dpi = AppInfo.getScreenSize(activity.getApplicationContext());
            String url = EmailDomains.getCenterUrl + "?lang=" + lang + "&tk=" + ticket
                    + "&consumer_key=" + consumer_key + "&channel=200" + "&dpi=" + dpi;

            Intent intent = new Intent(context, BrowerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("flag", 5);
            intent.putExtra("ticket", ticket);
            intent.putExtra("lang", lang);
            intent.putExtra("appkey", consumer_key);
            intent.putExtra("consumer_secret", consumer_secret);
            // Started for result from the given activity, so requestCode comes back to that
            // activity's onActivityResult.
            activity.startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(context, "你还未登录，请登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the "AppKey" entry from the manifest meta-data of the activity's package; returns null
     * when the package is not found, there is no meta-data bundle, or the key is absent.
     */
    public String getAppKey(Activity activity) {
        ApplicationInfo info;
        String appkey = null;
        try {
            info = context.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            appkey = info.metaData.getString("AppKey");

        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            
        }
        return appkey;
    }
}
