/*
 * Shares one login token across installed apps whose launcher entry declares a non-empty
 * GAccountKey meta-data value. Each app saves the token under the key token in its own preferences
 * named <package>.go_account_token. Reading goes the other way: it opens each member app's package
 * context and parses that app's preferences XML file directly, so a token saved by any member app
 * is visible to the others. Clearing empties the preferences and overwrites the files of every
 * member app.
 */
package com.evrotia.go.account.token;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 跨APP的Session管理
 */
public class TokenStore {

	/**
	 * Set only inside getToken and reset to null before it returns, so every getToken call
	 * searches the member apps again.
	 */
	private static Context cachedContext = null;

	/**
	 * Writes only into the calling context's own preferences; other apps find it through
	 * getToken's file scan.
	 */
	public static void saveToken(Context context, String token) {
		saveTokenToPrefs(context, token);
	}

	/**
	 * Reads from the first member app whose file holds a non-empty token, else from the first
	 * member app; the result is null when no member app exists or can be opened, and an empty
	 * string when the chosen app has no token.
	 */
	public static String getToken(Context context) {
		String result = null;
		if (cachedContext == null) {
			cachedContext = findLoggedInContext(context);
		}
		result = TokenStore.readToken(cachedContext);
		cachedContext = null;
		return result;
	}

	public static void clearToken(Context context) {
		// Clears every member app, not only the caller, and also truncates the files so a later
		// readTokenFile finds only whitespace and returns an empty string.
		List<String> list = getGoAccountPackages(context);
		Context ctx = null;
		if (list.size() >= 1) {
			for (String pkg : list) {
				try {
					ctx = context.createPackageContext(pkg,
							Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					ctx = null;
				}
				if (ctx != null) {
					SharedPreferences sp = ctx.getSharedPreferences(
							ctx.getPackageName() + "."
									+ "go_account_token",
							Context.MODE_PRIVATE);
					if (sp != null) {
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.commit();
					}

					// Same two file locations that readToken checks, in the same order.
					File file = new File("dbdata/databases/" + ctx.getPackageName()
							+ "/shared_prefs/" + ctx.getPackageName()
							+ ".go_account_token.xml");
					if (file.exists()) {
						truncateFile(file);
					}

					file = new File(ctx.getApplicationInfo().dataDir
							+ "/shared_prefs/" + ctx.getPackageName() + "."
							+ "go_account_token" + ".xml");
					if (file.exists()) {
						truncateFile(file);
					}
				}
			}
		}
	}

	/**
	 * Truncate the file, leaving a single space in it
	 * 
	 * @param file
	 */
	private static void truncateFile(File file) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			fos.write(' ');
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Try to find the context that has token already
	 * 
	 * @param context
	 * @return
	 */
	private static Context findLoggedInContext(Context context) {
		List<String> list = getGoAccountPackages(context);
		return findContextWithToken(list, context);
	}

	/**
	 * Returns the first member app context whose stored token is non-empty, falls back to
	 * firstContext when none has one, and returns null for an empty list.
	 */
	private static Context findContextWithToken(List<String> list,
			Context context) {
		Context result = null;
		if (list.size() >= 1) {
			Context ctx = null;
			for (String pkg : list) {
				try {
					ctx = context.createPackageContext(pkg,
							Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					ctx = null;
				}
				if (ctx != null) {
					String token = TokenStore.readToken(ctx);
					if (!TextUtils.isEmpty(token)) {
						return ctx;
					}
				}
			}

			// Reached only when no member app holds a token, so the fallback context reads back no
			// token.
			result = firstContext(list, context);
		}
		return result;
	}

	/**
	 * Context of the list's first package, or null when the list is empty or that package cannot
	 * be opened.
	 */
	private static Context firstContext(List<String> list, Context context) {
		Context result = null;
		if (list.size() >= 1) {
			String pkg = list.get(0);
			Context ctx = null;
			try {
				ctx = context.createPackageContext(pkg,
						Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			result = ctx;
		}
		return result;
	}

	/**
	 * Member apps are found through launcher activities, so an app without a launcher entry is
	 * never listed, and an app with several launcher activities is listed once per activity.
	 */
	private static List<String> getGoAccountPackages(Context context) {
		List<String> list = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> appList = pm.queryIntentActivities(intent,
				PackageManager.GET_META_DATA);
		String pkg = null;
		String groupKey = null;
		for (ResolveInfo info : appList) {
			ApplicationInfo application = info.activityInfo.applicationInfo;
			if (application != null) {
				pkg = application.packageName;
				if (application.metaData != null) {
					groupKey = application.metaData
							.getString("GAccountKey");
					if (!TextUtils.isEmpty(groupKey)) {
						list.add(pkg);
					}
				}
			}
		}
		return list;
	}

	private static boolean saveTokenToPrefs(Context context, String token) {
		boolean result = false;
		if (context == null) {
			return result;
		}
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName() + "."
						+ "go_account_token",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("token", token);
		editor.commit();
		result = true;
		return result;
	}

	private static String readToken(Context context) {
		if (context == null) {
			return null;
		}
		String result = "";
		// Uses the dbdata file when it exists and the app data directory file only otherwise; with
		// neither file the result is the empty string.
		File file = new File("dbdata/databases/" + context.getPackageName()
				+ "/shared_prefs/" + context.getPackageName()
				+ ".go_account_token.xml");
		if (file.exists()) {
			result = readTokenFile(file);
		} else {
			file = new File(context.getApplicationInfo().dataDir
					+ "/shared_prefs/" + context.getPackageName() + "."
					+ "go_account_token" + ".xml");
			if (file.exists()) {
				result = readTokenFile(file);
			}
		}

		return result;
	}

	/**
	 * Read the token from the shared preferences file
	 * 
	 * @param file
	 * @return
	 */
	private static String readTokenFile(File file) {
		String result = "";
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(file);
			byte[] buffer = new byte[1000];
			// One read of at most 1000 bytes, so content past that is never examined; a file with
			// no bytes returns null.
			int len = fileInputStream.read(buffer);
			if (len == -1) {
				return null;
			}
			String fileContent = new String(buffer, 0, len);
			if (!TextUtils.isEmpty(fileContent.trim())) {
				int startIndex = fileContent.indexOf("<string name=\"token\">");
				int endIndex = fileContent.indexOf("</string>");
				// 文件中没有token时保持空串
				if (startIndex >= 0 && endIndex >= startIndex + 21) {
					// 21 is the length of <string name="token">, so the substring starts right
					// after the opening tag; e.g. <string name="token">abc</string> gives abc.
					result = fileContent.substring(startIndex + 21, endIndex);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
