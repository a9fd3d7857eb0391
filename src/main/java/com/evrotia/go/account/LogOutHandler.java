/*
 * Sends the server logout for an access token and ticket through a StatusTask, with itself as the
 * task's callback. Its success, parse-error and network-error handlers have empty bodies, so the
 * LogOutListener stored by logOut is never called from here.
 */
package com.evrotia.go.account;

import android.content.Context;

import com.evrotia.go.account.net.RequestBuilder;
import com.evrotia.go.account.task.StatusTask;
import com.evrotia.go.account.task.base.TaskCallback;
import com.evrotia.go.account.task.base.TaskResult;

import org.json.JSONObject;

public class LogOutHandler implements TaskCallback {
    public Context context;
    private LogOutListener callback;

    public LogOutHandler(Context context) {
        this.context = context;

    }

    public void logOut(String accessToken, String ticket, LogOutListener callback) {
        this.callback = callback;
        JSONObject jsonObject = RequestBuilder.buildLogoutRequest(context, accessToken, ticket);
        StatusTask task = new StatusTask(context, this);
        task.execute(jsonObject);
    }

    @Override
    public void onSuccess(TaskResult result) {

    }

    @Override
    public void onParseError() {

    }

    @Override
    public void onNetworkError() {

    }

}
