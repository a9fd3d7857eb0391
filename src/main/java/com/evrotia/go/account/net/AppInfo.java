/*
 * Builds account-server URLs, posts JSON bodies through Apache HttpClient and assembles the device
 * description that every request carries. RequestSender calls buildUrl and then postJson, which
 * goes through executePost; most network failures come back as null rather than as an exception.
 * getDeviceInfo fills a static JSONObject once per process from getDeviceId, the OS release,
 * getLocale, getNetworkType and getScreenSize, so later calls return the same object with the
 * values captured at first use. getDeviceId has its own static cache backed by a private file, so
 * the id survives restarts.
 */
package com.evrotia.go.account.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evrotia.go.account.exception.FileIOError;
import com.evrotia.go.account.token.StorageUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络相关信息，包括连接时需要组装的相关信息
 *
 */
public class AppInfo {
	// A setting points the account server at this machine.
	public static String scheme = System.getProperty("gobackup.account.scheme", "http");
	/**
	 * Like scheme, this is read from a system property once, when the class loads. EmailDomains
	 * copies both fields into its URL constants when it loads, so changing them later affects only
	 * buildUrl.
	 */
	public static String host = System.getProperty("gobackup.account.host", "127.0.0.1:18804");
	private static JSONObject deviceInfo = null;
	private static String cachedDeviceId = null;
	/**
	 * Callers may set this before the first getDeviceInfo call to override the OS release.
	 */
	public static String systemVersion = null;
	public static String clientVersion = "2.20";

	/**
	 * 根据参数和自身属性组装url地址
	 *
	 * @param params  原始的一堆参数
	 * @param urlpath 接口所在的路径
	 * @return 组装好的url，没有funid时为null
	 */
	public static String buildUrl(JSONObject params, String urlpath) {
		String url = null;
		// optString returns "" when funid is absent, and a numeric funid such as 4 comes back as
		// "4".
		String funid = params.optString("funid");
		if (funid != null && funid.length() > 0) {
			url = scheme + "://" + host + urlpath;
			url += "?funid=" + funid;
			// rd is a fresh random int on each call, so two identical requests still get different
			// URLs.
			url += "&rd=" + new Random().nextInt();
		}
		// Null when params carry no funid.
		return url;
	}

	/**
	 * 返回json
	 *
	 * @return
	 */
	public static JSONObject postJson(String url, String body, Context context) throws IOException {
		HttpParams httpParams = new BasicHttpParams();
		// 20000 ms to connect and 30000 ms of socket inactivity before a read fails.
		int timeoutConnection = 2 * 10 * 1000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = 3 * 10 * 1000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		String proxyHost = "";
		int port = 0;
		if (!TextUtils.isEmpty(proxyHost)) {
			HttpHost proxy = new HttpHost(proxyHost, port);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		// executePost returns null when the request could not be sent or no response arrived.
		HttpResponse httpResponse = executePost(url, body, httpClient);
		if (httpResponse != null) {
			// Reads the whole body as UTF-8; an IOException here propagates to the caller.
			String json = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			JSONObject jsonObj = null;
			if (json != null) {
				try {
					// A body that is not a JSON object is printed and leaves jsonObj null, which
					// callers cannot tell apart from a network failure.
					jsonObj = new JSONObject(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonObj;
		} else {
			return null;
		}
	}

	/**
	 * 发送post请求
	 *
	 * @param url
	 * @param body
	 * @param httpClient
	 * @return
	 */
	private static HttpResponse executePost(String url, String body, DefaultHttpClient httpClient) {
		// Encoding and I/O errors are printed and swallowed, so httpResponse stays null. The
		// response is returned whatever its status code, and postJson parses the body either way.
		HttpPost httpPost = null;
		HttpResponse httpResponse = null;
		try {
			httpPost = new HttpPost(url);
			StringEntity withUTF = new StringEntity(body, "utf-8");
			httpPost.setEntity(withUTF);
			httpResponse = httpClient.execute(httpPost);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpResponse;
	}

	/**
	 * 获取设备信息
	 *
	 * @param context
	 * @return
	 */
	public static JSONObject getDeviceInfo(Context context) throws JSONException {
		// Built only once, so the network type and screen size captured now appear in every later
		// request.
		if (deviceInfo == null) {
			deviceInfo = new JSONObject();
			String deviceId = getDeviceId(context);
			deviceInfo.accumulate("deviceid", deviceId);
			if (systemVersion == null) {
				// Spaces are stripped, so "4.4 W" becomes "4.4W"; an empty result falls back to
				// "0" below.
				systemVersion = (Build.VERSION.RELEASE).replace(" ", "");
			}
			systemVersion = (systemVersion != null && systemVersion.length() > 0) ? systemVersion : "0";
			deviceInfo.accumulate("sys", systemVersion);
			deviceInfo.accumulate("version", clientVersion);
			String locale = getLocale();
			deviceInfo.accumulate("language", locale);
			String net = getNetworkType(context);
			deviceInfo.accumulate("nettype", net);
			String dpi = getScreenSize(context);
			deviceInfo.accumulate("dpi", dpi);
			return deviceInfo;
		}
		return deviceInfo;
	}

	/**
	 * Returns "width*height" in pixels, such as "720*1280", or "0" when there is no WindowManager;
	 * LoginWebViewClient parses the part before the star.
	 */
	public static String getScreenSize(Context context) {
		String dpi;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			dpi = "0";
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			dpi = String.valueOf(dm.widthPixels) + "*" + String.valueOf(dm.heightPixels);
		}
		return dpi;
	}

	private static String getNetworkType(Context context) {
		String net = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// With no active network this is null, and the next line throws; the catch turns that
			// into a null result.
			NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
			// For example, a type name of "WIFI" becomes "wifi". Non-empty extra info is appended
			// after a dash.
			net = activeNetInfo.getTypeName().toLowerCase();

			String subTypeName = activeNetInfo.getExtraInfo();
			if (!TextUtils.isEmpty(subTypeName)) {
				net += "-" + subTypeName;
			}
		} catch (Exception e) {
			net = null;
		}
		return net;
	}


	/**
	 * Formats the default locale as "en-US"; a locale with no country gives a trailing dash, as in
	 * "en-".
	 */
	public static String getLocale() {
		Locale current = Locale.getDefault();
		String language = current.getLanguage();
		String country = current.getCountry();

		return String.format("%s-%s", language, country);
	}

	/**
	 * Checks the static cache first, then the private file mobile-code.loc, and otherwise makes a
	 * new id and writes it to that file.
	 */
	public static String getDeviceId(Context context) {
		if (!TextUtils.isEmpty(cachedDeviceId)) {
			return cachedDeviceId;
		}

		try {
			// readFile returns null when the file is absent, and the finally block treats that
			// like an empty id.
			cachedDeviceId = StorageUtil.readFile(context, "mobile-code.loc");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This also runs after a read exception, so a failed read still ends with an id.
			if (TextUtils.isEmpty(cachedDeviceId)) {
				// A random UUID with the dashes removed: 32 lowercase hex characters.
				cachedDeviceId = UUID.randomUUID().toString().replaceAll("-", "");
				try {
					// If the write fails, the id lives only in the static cache, and the next
					// process makes a new one.
					StorageUtil.writeFile(context, cachedDeviceId, "mobile-code.loc");
				} catch (FileIOError e) {
					e.printStackTrace();
				}
			}
		}
		return cachedDeviceId;
	}
}
