/*
 * Persists one access token as text in the app-private file _accessToken through StorageUtil, and
 * deletes that file by path.
 */
package com.evrotia.go.account.token;

import android.content.Context;

import com.evrotia.go.account.data.OAuthToken;
import com.evrotia.go.account.exception.FileIOError;
import com.evrotia.go.account.exception.FileNotFound;

import java.io.File;

/**
 * 用来获取和保存access_token操作，内部使用
 *
 */
public class AccessTokenStore {

	/**
	 * save access_token
	 * @param oAuthToken
	 */
	public static void saveAccessToken(Context context, OAuthToken oAuthToken) {
		try {
			// Stores whatever OAuthToken.toString returns and replaces the previous file. Write
			// failures are only printed.
			StorageUtil.writeFile(context, oAuthToken.toString(), "_accessToken");
		} catch (FileIOError e) {
			e.printStackTrace();
		}
	}

	/**
	 * load access_token
	 * @return
	 */
	public static String loadAccessToken(Context context) {
		String content = "";
		try {
			content = StorageUtil.readFile(context, "_accessToken");
		} catch (FileNotFound fileNotFound) {
			throw new IllegalArgumentException("未能读取到文件错误");
		} catch (FileIOError fileIOError) {
			throw new IllegalArgumentException("文件输出错误");
		} catch (Exception e){
			throw new IllegalArgumentException("文件读取其他异常错误");
		} finally {
			// Returning from finally discards any exception thrown in the catch blocks. A read
			// failure therefore yields "", while a missing file yields null from readFile.
			return content;
		}
	}

	public static boolean deleteAccessToken(Context context) {
		String dataDir = context.getApplicationInfo().dataDir;
		// The path is built by hand as dataDir/files, the directory openFileOutput writes to.
		// delete returns false when the file does not exist.
		String path = dataDir + "/files/"+"_accessToken";
		File accessTokenFile = new File(path);
		return accessTokenFile.delete();
	}

}
