/*
 * Builds and sends the two ticket requests, login and registration. Each makes a JSON body with
 * RequestBuilder and runs it through a TicketLoginTask created with the consumer key, the secret
 * and the caller's TaskCallback. Only the login body carries a signature, made with the consumer
 * secret over the user's credentials.
 */
package com.evrotia.go.account;

import android.content.Context;

import com.evrotia.go.account.net.RequestBuilder;
import com.evrotia.go.account.data.AccountSession;
import com.evrotia.go.account.data.ExtraInfo;
import com.evrotia.go.account.data.UserInfo;
import com.evrotia.go.account.task.TicketLoginTask;
import com.evrotia.go.account.task.base.TaskCallback;
import com.evrotia.go.account.token.SignUtil;

import org.json.JSONObject;

public class AccountRequests {
    public static void requestSignedLogin(Context context,
            final String consumer_secret, AccountSession session,
            UserInfo userInfo, String consumer_key, ExtraInfo extraInfo,
            TaskCallback callback) {

        // The signature base is id, password, account type and consumer key joined by "&", in that order.
        // Reordering the fields changes the signature.
        String unsigned = userInfo.id + "&" + userInfo.password + "&"
                + userInfo.accountType + "&" + consumer_key;

        // For id "u", password "p", account type "1" and key "K" the string signed with
        // consumer_secret is "u&p&1&K".
        String signedStr = SignUtil.sign(unsigned, consumer_secret);

        JSONObject jsonObject = RequestBuilder.buildLoginRequest(context,
                consumer_key, signedStr, userInfo, extraInfo);

        TicketLoginTask task = new TicketLoginTask(context, callback,
                consumer_key, consumer_secret);
        task.execute(jsonObject);
    }

    public static void requestRegister(Context context, UserInfo userInfo,
                                    String consumer_secret, String consumer_key, ExtraInfo extraInfo,
                                    TaskCallback callback) {

        // Registration sends no signature; the secret reaches only the task.
        JSONObject jsonObject = RequestBuilder.buildRegisterRequest(context, userInfo, consumer_key, extraInfo);
        TicketLoginTask task = new TicketLoginTask(context, callback,
                consumer_key, consumer_secret);
        task.execute(jsonObject);
    }

}
