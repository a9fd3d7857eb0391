/*
 * Runs a background request and turns its JSON reply into a TaskResult for a TaskCallback.
 * Subclasses return the reply from doInBackground, call this onPostExecute from their own, and
 * then read result. A null reply notifies onNetworkError and clears resultValid; otherwise the
 * parser fills result, and null there means a parse failure. Callbacks run only if one was given.
 */
package com.evrotia.go.account.task.base;

import android.os.AsyncTask;

import org.json.JSONObject;

public class BaseTask extends AsyncTask<Object, Long, Object>
{
	private TaskCallback callback;
	private ResultParser parser;
	protected boolean resultValid = true;
	protected TaskResult result = null;
	public BaseTask(TaskCallback callback,ResultParser parser){
		this.callback = callback;
		this.parser = parser;
	}
	public void setParser(ResultParser parser){
		this.parser = parser;
	}
    @Override    
    protected Object doInBackground(Object... params) {
        return null;
    }    
    @Override    
    protected void onPostExecute(Object result) {
    	if (result == null) {
    		resultValid = false;			
    		this.notifyNetworkFailure();
		}
		else if (resultValid) {
			this.result = parser.parse((JSONObject)result);
		
		}
    } 
    
    protected void notifyNetworkFailure() {
		if (callback!=null) {
			callback.onNetworkError();
		}
	}
    
    protected void notifyParseFailure() {
		if (callback!=null) {
			callback.onParseError();
		}
	}
    
    protected void notifySuccess(TaskResult result) {
		if (callback!=null) {
			callback.onSuccess(result);
		}
	}
}
