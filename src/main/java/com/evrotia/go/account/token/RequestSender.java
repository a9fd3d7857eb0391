/*
 * Sends one request: AppInfo.buildUrl turns the funid in params into the URL, and AppInfo.postJson
 * posts params as the body.
 */
package com.evrotia.go.account.token;

import android.content.Context;

import com.evrotia.go.account.net.AppInfo;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 封装参数打包，发送接口的动作
 *
 */
public class RequestSender {

	/**
	 * 发送网络请求
	 *
	 * @param params
	 * @param urlPath
	 * @return
	 */
	public static JSONObject send(JSONObject params, String urlPath, Context context) {
		JSONObject jsonObject = null;
		if (params != null) {
			String url = AppInfo.buildUrl(params, urlPath);
			try {
				// Null here means no params, a failed request, an unreadable body or a non-JSON
				// reply. I/O errors are only printed.
				jsonObject = AppInfo.postJson(url, params.toString(), context);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

}
