/*
 * Sends one account-service request in the background and reduces the reply to a plain TaskResult
 * with status, error code and message. The result reaches the TaskCallback through the same
 * BaseTask dispatch the login tasks use.
 */
package com.evrotia.go.account.task;

import android.content.Context;

import com.evrotia.go.account.task.base.BaseTask;
import com.evrotia.go.account.task.base.ResultParser;
import com.evrotia.go.account.task.base.TaskCallback;
import com.evrotia.go.account.task.base.TaskResult;
import com.evrotia.go.account.token.RequestSender;

import org.json.JSONObject;

public class StatusTask extends BaseTask implements ResultParser
{
	private Context context;

	public StatusTask(Context context, TaskCallback callback) {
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
		if (params == null || params.length < 1) {
			return null;
		}
		return RequestSender.send(params[0], "/goaccount/accountservice.do", context);
	}
	
	protected void dispatchResult(JSONObject json) {
		super.onPostExecute(json);
		// Success is reported even when status isn't 1, so callers must check result.status
		// themselves.
		if (result != null) {
			this.notifySuccess(result);
		}else if (resultValid) {
			this.notifyParseFailure();
		}
	}

	@Override
	public TaskResult parse(JSONObject json) {
		TaskResult result = new TaskResult();
		try {
			// A missing "result" object throws here and makes parse return null, which
			// dispatchResult reports as a parse error.
			JSONObject resultObject = json.optJSONObject("result");
			result.status = resultObject.optInt("status");
			result.errorCode = resultObject.optInt("errorcode");
			result.message = resultObject.optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

}
