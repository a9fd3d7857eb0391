/*
 * Sends one account-service request off the main thread and parses its reply into an
 * AccountBundle. doInBackground posts the caller's JSON object through RequestSender.
 * onPostExecute then hands the reply to dispatchResult, where BaseTask parses it with this class's
 * parse and the matching TaskCallback method fires.
 */
package com.evrotia.go.account.task;

import android.content.Context;
import android.text.TextUtils;

import com.evrotia.go.account.data.AccountBundle;
import com.evrotia.go.account.data.AccountSession;
import com.evrotia.go.account.data.GPermission;
import com.evrotia.go.account.task.base.BaseTask;
import com.evrotia.go.account.task.base.ResultParser;
import com.evrotia.go.account.task.base.TaskCallback;
import com.evrotia.go.account.task.base.TaskResult;
import com.evrotia.go.account.token.RequestSender;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends BaseTask implements ResultParser
{
	private Context context;

	public LoginTask(Context context, TaskCallback callback) {
		super(callback,null);
		this.context = context;
		this.setParser(this);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return request((JSONObject) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		dispatchResult((JSONObject)result);
	}

	protected JSONObject request(JSONObject... params) {
		// With no argument the task returns null, which BaseTask reports as a network error.
		if (params == null || params.length < 1) {
			return null;
		}
		return RequestSender.send(params[0], "/goaccount/accountservice.do", context);
	}
	
	protected void dispatchResult(JSONObject json) {
		super.onPostExecute(json);
		// A null reply has already been reported as a network failure and has cleared resultValid,
		// so only a failed parse reaches notifyParseFailure.
		if (result != null) {
			this.notifySuccess(result);
		}else if (resultValid) {
			this.notifyParseFailure();
		}
	}

	@Override
	public TaskResult parse(JSONObject json) {
		AccountBundle result = new AccountBundle();
		try {
			// A reply without a "result" object makes the next line throw, and the catch turns
			// that into a null result, which is reported as a parse error.
			JSONObject resultObject = json.optJSONObject("result");
			result.status = resultObject.optInt("status");
			result.message = resultObject.optString("msg");
			result.errorCode = resultObject.optInt("errorcode");
			
			if (result.status == 1) {
				result.requestToken = json.optString("request_token");
				result.requestSecret = json.optString("request_secret");
				result.session = new AccountSession(json.optString("ticket"));
				
				String value = json.optString("access_token");
				// optString gives an empty string for a missing key, so absent values leave the
				// bundle's defaults untouched.
				if (!TextUtils.isEmpty(value)) {
					result.tokenBundle.oauthToken.setAccessToken(value);
				}
				
				value = json.optString("access_secret");
				if (!TextUtils.isEmpty(value)) {
					result.tokenBundle.oauthToken.setAccessSecret(value);
				}
				
				value = json.optString("uid");
				if (!TextUtils.isEmpty(value)) {
					result.tokenBundle.oauthToken.setUid(value);
				}
				
				if (json.has("auths")) {
					JSONArray array = json.optJSONArray("auths");
					int length = array.length();
					for (int i=0;i<length;i++) {
						// A non-object entry in "auths" throws, which discards the whole result
						// rather than skipping that entry.
						JSONObject object = array.getJSONObject(i);
						GPermission gPermission = new GPermission();
						gPermission.authId = object.optInt("authid");
						gPermission.authname = object.optString("authname");
						result.permissions.add(gPermission);
					}
				}
			}
		}catch(Exception e){
			return null;
		}
		return result;
	}
}
