/*
 * Reports whether any network is connected. Through checkNetworkAvailable, it also shows a long
 * Toast with the given tip when none is.
 */
package com.evrotia.go.account.token;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 检查当前网络
 *
 */
public class NetworkUtils {

	/**
	 * check network. if not available , show prompt infomation.
	 * 如果网络不可用提示信息
	 * @param context
	 * @param tip
	 * @return
	 */
	public static boolean checkNetworkAvailable(Context context, String tip) {
		boolean isNetworkAvailable = isNetworkAvailable(context);
		if (!isNetworkAvailable) {
			Toast toast = Toast.makeText(context, tip, Toast.LENGTH_LONG);
			toast.show();
		}
		return isNetworkAvailable;
	}


	/**
	 * check network.
	 * 检查网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm =
				(ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			// Scans every network, not just the active one, and returns true at the first
			// CONNECTED. A null array or no match gives false.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
