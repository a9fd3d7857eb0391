/*
 * Sends an HTTP POST with no body to the given address and returns the response body decoded as
 * UTF-8. An empty body counts as a failure. Each call builds a fresh client with its own timeouts,
 * so calls share no state.
 */
package com.evrotia.go.backup.pro.net;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * 通过http获取文本数据。
	 * 
	 * @param url 请求地址
	 * @return 响应文本
	 * @throws IOException 请求失败或响应为空
	 */
	public static String fetchText(String url) throws IOException {
		// A connection attempt gives up after 20000 ms (20 s) and a stalled read after 30000 ms
		// (30 s); either case surfaces as an IOException from execute or toString.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpPost request = new HttpPost(url);
		
		HttpResponse response = httpClient.execute(request);
		HttpEntity entity = response.getEntity();
		String text = EntityUtils.toString(entity, "utf-8");
		// An empty body (length 0) is turned into an IOException with no message, so a caller
		// never gets back an empty string.
		if (text == null || text.length() <= 0) {
			throw new IOException();
		}

		return text;
	}
}
