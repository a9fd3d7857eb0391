/*
 * Performs the background login for a saved session. login signs the session string with the
 * consumer key, sends a permissions request through a LoginTask, and keeps key, secret, request
 * code and extra info in fields for the later callback. onSuccess hands a status-1 AccountBundle
 * to AccountManager.routeResult and any other status to deliverErrorCode, while parse and network
 * failures map to fixed codes. submitExtras is a separate static path that posts the consent
 * answer through a TokenTask to the caller's callback.
 */
package com.evrotia.go.account;

import android.content.Context;

import com.evrotia.go.account.net.RequestBuilder;
import com.evrotia.go.account.data.AccountBundle;
import com.evrotia.go.account.data.AccountSession;
import com.evrotia.go.account.data.ExtraInfo;
import com.evrotia.go.account.task.LoginTask;
import com.evrotia.go.account.task.TokenTask;
import com.evrotia.go.account.task.base.TaskCallback;
import com.evrotia.go.account.task.base.TaskResult;
import com.evrotia.go.account.token.SignUtil;

import java.util.List;

import org.json.JSONObject;

public class LoginRequester implements TaskCallback {
    private Context context;

    private AccountManager manager;

    /**
     * These fields are copied from login's arguments so the task callbacks can pass them on; they
     * hold the values of the latest login call on this object.
     */
    private String consumerKey;

    private String secret;

    private int requestCode;

    private ExtraInfo extraInfo;

    public LoginRequester(Context context, AccountManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public void login(String consumer_key, String consumer_secret,
            ExtraInfo extrainfo, AccountSession session, int request) {
        requestCode = request;
        consumerKey = consumer_key;
        secret = consumer_secret;
        extraInfo = extrainfo;
        // The signature base is the session string, "&", then the consumer key. For session "S"
        // and key "K" this gives "S&K".
        String unsigned = session.toString() + "&" + consumer_key;
        String signed = SignUtil.sign(unsigned, consumer_secret);
        JSONObject jsonObject = RequestBuilder.buildPermissionsRequest(context,
                session.toString(), consumer_key, extrainfo, signed);
        LoginTask task = new LoginTask(context, this);
        task.execute(jsonObject);
    }

    /**
     * Only requestToken, list and requestSecret go into the body. The consumerKey, requestCode and
     * session arguments are not read.
     */
    public static void submitExtras(Context context, String requestToken,
            String requestSecret, String consumerKey, int requestCode,
            AccountSession session, List list,
            TaskCallback callback) {
        JSONObject jsonObject = RequestBuilder.buildWarrantyRequest(context, requestToken,
                list, requestSecret);
        TokenTask task = new TokenTask(context, callback);
        task.execute(jsonObject);
    }

    @Override
    public void onParseError() {
        // Parse failures are reported as -4001.
        manager.deliverErrorCode(-4001, requestCode);
    }

    @Override
    public void onNetworkError() {
        // Network failures are reported as 4003.
        manager.deliverErrorCode(4003, requestCode);
    }

    @Override
    public void onSuccess(TaskResult result) {
        // Results that are not an AccountBundle are dropped without any callback.
        if (result instanceof AccountBundle) {
            AccountBundle bundle = (AccountBundle) result;
            // Status 1 is the success case; tokenBundle, oauthToken and infoBundle must then be
            // non-null.
            if (result.status == 1) {
                manager.routeResult(bundle.tokenBundle.oauthToken.getAccessToken(), bundle.permissions,
                        consumerKey, secret,
                        requestCode, bundle.requestToken, bundle.requestSecret,
                        bundle.tokenBundle.oauthToken.getAccessSecret(),
                        bundle.tokenBundle.oauthToken.getUid(), bundle.infoBundle.userInfo);
            } else {
                // Any other status passes the server's error code through unchanged.
                manager.deliverErrorCode(result.errorCode, requestCode);
            }
        }
    }
}
