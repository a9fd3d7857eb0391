/*
 * Assembles the JSON bodies for the account server's login, permission, warranty, registration and
 * logout calls. Every body carries a numeric funid, which AppInfo.buildUrl copies into the query
 * string, plus the cached device block from AppInfo.getDeviceInfo. A JSONException during building
 * is rethrown as IllegalArgumentException, so callers get either a complete object or an
 * exception.
 */
package com.evrotia.go.account.net;

import android.content.Context;

import com.evrotia.go.account.data.ExtraInfo;
import com.evrotia.go.account.data.GPermission;
import com.evrotia.go.account.data.UserInfo;
import com.evrotia.go.account.token.SignUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为接口请求的数据包装提供便利的方法
 *
 */
public class RequestBuilder {

	public static JSONObject buildLoginRequest(Context context,
											   String consumerKey,
											   String validateCode,
											   UserInfo userInfo,
											   ExtraInfo extraInfo) {
		JSONObject params = new JSONObject();
		try {
			JSONObject extraJson = new JSONObject();
			// funid 4 is login; the builders below use 5, 6, 1 and 3 for the permission, warranty,
			// register and logout calls.
			params.put("funid", 4);
			JSONObject device = AppInfo.getDeviceInfo(context);
			params.put("device", device);
			// The user's id is sent as username.
			params.put("username", userInfo.id);
			params.put("password", userInfo.password);
			params.put("accounttype", userInfo.accountType);
			params.put("consumer_key", consumerKey);
			params.put("validatecode", validateCode);
			// extrainfo is added only when extraInfo is non-null. Its two values are put even when
			// null, and JSONObject.put removes a key whose value is null.
			if (extraInfo != null) {
				extraJson.put("launcherid", extraInfo.getLauncherid());
				extraJson.put("urgtct", extraInfo.getUrgtct());
				params.put("extrainfo", extraJson);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("get Login Request Json has same error..");
		}

		return params;
	}

	public static JSONObject buildPermissionsRequest(Context context,
													 String ticket,
													 String consumerKey,
													 ExtraInfo extraInfo,
													 String validateCode) {
		JSONObject params = new JSONObject();
		try {
			JSONObject extraJson = new JSONObject();
			params.put("funid", 5);
			params.put("device", AppInfo.getDeviceInfo(context));
			params.put("ticket", ticket);
			params.put("consumer_key", consumerKey);
			params.put("validatecode", validateCode);
			if (extraInfo != null) {
				extraJson.put("launcherid", extraInfo.getLauncherid());
				extraJson.put("urgtct", extraInfo.getUrgtct());
				params.put("extrainfo", extraJson);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("get Permissions Request Json has same error..");
		}

		return params;
	}

	public static JSONObject buildWarrantyRequest(Context context,
												  String requestToken,
												  List<GPermission> authids,
												  String requestSecret) {
		JSONObject params = new JSONObject();
		JSONArray auth = new JSONArray();
		// A null authids list throws NullPointerException here, outside the try.
		for (GPermission permission : authids) {
			auth.put(permission.authId);
		}
		// The same array text is both signed and sent. Example: token "t1" with numeric ids 1 and
		// 2 signs "t1&[1,2]" using requestSecret, via HMAC-SHA1 with a Base64 result.
		String validateCode = SignUtil.sign(requestToken + "&" + auth.toString(), requestSecret);
		try {
			params.put("funid", 6);
			params.put("device", AppInfo.getDeviceInfo(context));
			params.put("request_token", requestToken);
			params.put("authids", auth);
			params.put("validatecode", validateCode);
		} catch (JSONException e) {
			throw new IllegalArgumentException("get warrantypermissions Request Json has same error..");
		}
		return params;
	}

	public static JSONObject buildRegisterRequest(Context context,
												  UserInfo userInfo,
												  String consumerKey,
												  ExtraInfo extraInfo) {
		JSONObject params = new JSONObject();
		try {
			JSONObject extraJson = new JSONObject();
			params.put("funid", 1);
			params.put("device", AppInfo.getDeviceInfo(context));
			// Registration sends userInfo.name as email and userInfo.id as petname.
			params.put("email", userInfo.name);
			params.put("password", userInfo.password);
			params.put("petname", userInfo.id);
			params.put("consumer_key", consumerKey);
			if (extraInfo != null) {
				extraJson.put("launcherid", extraInfo.getLauncherid());
				extraJson.put("urgtct", extraInfo.getUrgtct());
				params.put("extrainfo", extraJson);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("get warrantypermissions Request Json has same error..");
		}
		return params;
	}

	/**
	 * 构造logout请求的
	 *
	 * @param context
	 * @param accessToken
	 * @param ticket
	 * @return
	 */
	public static JSONObject buildLogoutRequest(Context context,
												String accessToken,
												String ticket) {
		JSONObject params = new JSONObject();
		try {
			// Logout sends the ticket and access token, with no consumer key.
			params.put("funid", 3);
			params.put("device", AppInfo.getDeviceInfo(context));
			params.put("ticket", ticket);
			params.put("access_token", accessToken);
		} catch (JSONException e) {
			throw new IllegalArgumentException("get logout Request Json has same error..");
		}
		return params;
	}

}
