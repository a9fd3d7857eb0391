/*
 * Logs in with a ticket, sometimes in two round trips, and parses the final reply into an
 * AccountBundle for the TaskCallback. request sends the caller's JSON first. If the server accepts
 * it but returns neither a request token nor an access token, the ticket is saved as the session
 * and a second, signed request is sent with the consumer key. The consumer key and secret given to
 * the constructor are used only for that second request.
 */
package com.evrotia.go.account.task;

import android.content.Context;
import android.text.TextUtils;

import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.data.AccountBundle;
import com.evrotia.go.account.data.AccountSession;
import com.evrotia.go.account.data.GPermission;
import com.evrotia.go.account.task.base.BaseTask;
import com.evrotia.go.account.task.base.ResultParser;
import com.evrotia.go.account.task.base.TaskCallback;
import com.evrotia.go.account.task.base.TaskResult;
import com.evrotia.go.account.token.RequestSender;
import com.evrotia.go.account.token.SignUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketLoginTask extends BaseTask implements ResultParser
{
	private Context context;
	private String consumerKey = null;
	private String consumerSecret = null;
	
	public TicketLoginTask(Context context, TaskCallback callback,String consumerKey,String consumerSecret) {
		super(callback,null);
		this.context = context;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.setParser(this);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return request((JSONObject) params[0]);
	}

	@Override
	protected void onPostExecute(Object json) {
		dispatchResult((JSONObject) json);
	}
	
	protected JSONObject request(JSONObject... params) {
		if (params == null || params.length < 1) {
			return null;
		}
		JSONObject loginResponse = RequestSender.send(params[0], "/goaccount/accountservice.do",context);
		// A missing first reply ends the task as a network error.
		if(loginResponse == null){
			return null;
		}
		JSONObject responseJSONObject = loginResponse.optJSONObject("result");
		int status = responseJSONObject.optInt("status");
		// Both token fields must be empty to take the second step; a reply carrying either one is
		// returned as it is.
		if(status == 1 && TextUtils.isEmpty(loginResponse.optString("request_token")) && TextUtils.isEmpty(loginResponse.optString("access_token"))){

			String token = loginResponse.optString("ticket");
			AccountSession  session = new AccountSession(token);
			// The ticket is saved before the second request, so it stays stored even if that
			// request fails.
			session.saveSession(context);
			String key = this.consumerKey;
			JSONObject loginJson = new JSONObject();
			String sign = null;
			try {
				// The validation code signs the ticket joined to the consumer key with "&", using
				// the consumer secret; for ticket t and key k the signed text is "t&k".
				sign = SignUtil.sign(token + "&" + key, consumerSecret);
				loginJson.put("funid", 5);
				loginJson.put("device", AppInfo.getDeviceInfo(context));
				loginJson.put("ticket", token);
				loginJson.put("consumer_key", key);
				loginJson.put("validatecode", sign);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The task's result is this second reply, so parse sees the tokens it returns, not the
			// first reply.
			return RequestSender.send(loginJson, "/goaccount/accountservice.do", context);
		}else{
			return loginResponse;
		}
	}
	
	protected void dispatchResult(JSONObject json) {
		super.onPostExecute(json);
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
			JSONObject resultObject = json.optJSONObject("result");
			result.status = resultObject.optInt("status");
			result.message = resultObject.optString("msg");
			result.errorCode = resultObject.optInt("errorcode");
			
			if (result.status == 1) {
				// The user info's email is taken from "uid" and its id from "petname", before the
				// token fields are read.
				result.infoBundle.userInfo.email = json.optString("uid");
				result.infoBundle.userInfo.id = json.optString("petname");
				result.requestToken = json.optString("request_token");
				result.requestSecret = json.optString("request_secret");
				result.session = new AccountSession(json.optString("ticket"));
				String value = json.optString("access_token");
				// Empty values are skipped, so missing tokens keep the bundle's defaults.
				if (!TextUtils.isEmpty(value)) {
					result.tokenBundle.oauthToken.setAccessToken(value);
				}
				
				value = json.optString("access_secret");
				if (!TextUtils.isEmpty(value)) {
					result.tokenBundle.oauthToken.setAccessSecret(value);
				}
				
				if (!TextUtils.isEmpty(json.optString("uid"))) {
					result.tokenBundle.oauthToken.setUid(json.optString("uid"));
				}
				
				if (json.has("auths")) {
					JSONArray array = json.optJSONArray("auths");
					int length = array.length();
					for (int i=0;i<length;i++) {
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
