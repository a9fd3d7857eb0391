/*
 * Builds a plain-text usage report and posts it to a statistics server on a new thread. uploadLog
 * gives up unless a network is active, joins a device-info line to a body of per-metric lines,
 * URL-encodes the text, XOR-encodes and Base64-encodes it through XorCipher, and posts it. Values
 * come from StatisticsDataManager preferences, BackupManager's backup list, Build constants and a
 * raw uid resource. Every metric line starts with the same device id, which is created and
 * persisted on first use. Failures are printed and swallowed, so a report is simply skipped or
 * sent without the lost parts.
 */
package com.evrotia.go.backup.pro.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.BackupItem;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.BackupManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class StatisticsReporter {

	/**
	 * 异步后台统计
	 */
	public synchronized static void reportAsync(Context context) {
		new Thread(new StatisticsReportTask(context)).start();
	}

	static void uploadLog(Context context) {
		if (context == null || !hasNetworkConnection(context)) {
			return;
		}
		String deviceInfo = buildDeviceInfo(context);
		if (deviceInfo == null || deviceInfo.equals("")) {
			return;
		}
		deviceInfo += "\r\n";
		// The info line and the body are separated by CRLF; a null body from a failed build is
		// appended as the text null by string concatenation.
		String report = deviceInfo + buildReportBody(context);
		// If encoding fails, report keeps the raw text and is still encoded and posted.
		try {
			report = URLEncoder.encode(report, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (report != null) {
			// encryptString returns null on failure, which postData then rejects without
			// connecting.
			report = XorCipher.encryptString(report, "STATISTICS_KEY_PLACEHOLDER");
		}
		URL url = null;
		try {
			// A system property can override the default endpoint; a malformed value ends the
			// upload.
			url = new URL(System.getProperty("gobackup.statistics.url", "http://127.0.0.1:18802/goLogger/bak"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
		postData(url, report);
	}

	/**
	 * This log contains <DeviceId>||<Language>||<Uid>||<SystemVersion>||<Product>||<Device>
	 * ||<Model>||<AppVersion>||<Display>||<Enabled>
	 * */
	private static String buildDeviceInfo(Context context) {
		// Any exception while building the line yields null, which uploadLog treats as nothing to
		// send. getDeviceId may persist a new id as a side effect.
		String strRet = null;
		if (context == null) {
			return strRet;
		}
		try {
			StringBuffer sBuf = new StringBuffer();
			sBuf.append(getDeviceId(context)).append("||").append(getLocaleString()).append("||")
					.append(readUid(context)).append("||").append(Build.VERSION.RELEASE).append("||")
					.append(Build.PRODUCT).append("||").append(Build.DEVICE).append("||")
					.append(Build.MODEL).append("||").append(getVersionName(context)).append("||")
					.append(Build.DISPLAY).append("||")
					.append(AppUtils.isEnabled(context) ? "1" : "0");
			strRet = sBuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return strRet;
		}
		return strRet;
	}

	/**
	 * log format: <DeviceId>||1||<BackupCount>, and <DeviceId>||<Type>||<Key>||<Value> where type 2
	 * counts backups with apps, contacts, mms or call log and type 3 holds function usage:
	 * menuBatchDeleteCount, settingBatchDeleteCount, contactsBackupSetting, brAppData,
	 * silentRestore, mergeContacts, goIntoRootIntro, hasCheckedUpdate
	 * */
	private static String buildReportBody(Context context) {
		// Each metric is one CRLF-terminated line keyed by type and number. The written order
		// (keys 1,2,4,3 and 1,2,3,4,5,8,6,7) is not numeric, so the receiver must match on the
		// numbers. States are sent as enum ordinals. Any exception, including a failed cast in the
		// counters, makes the whole body null.
		String strRet = null;
		if (context == null) {
			return strRet;
		}
		try {
			StringBuffer sBuf = new StringBuffer();

			String deviceId = getDeviceId(context);

			// 1
			int savedBackupCount = getItemCount(context);
			sBuf.append(deviceId).append("||").append(1)
					.append("||").append(savedBackupCount).append("\r\n");

			// 2
			int savedBackupHasApps = countBackupsWithApps(context);
			sBuf.append(deviceId).append("||").append(2)
					.append("||").append(1).append("||")
					.append(savedBackupHasApps).append("\r\n");

			int savedBackupHasContacts = countBackupsWithContacts(context);
			sBuf.append(deviceId).append("||").append(2)
					.append("||").append(2).append("||")
					.append(savedBackupHasContacts).append("\r\n");

			int savedBackupHasMms = countBackupsWithMms(context);
			sBuf.append(deviceId).append("||").append(2)
					.append("||").append(4).append("||")
					.append(savedBackupHasMms).append("\r\n");

			int savedBackupHasCalllog = countBackupsWithCallLog(context);
			sBuf.append(deviceId).append("||").append(2)
					.append("||").append(3).append("||")
					.append(savedBackupHasCalllog).append("\r\n");

			// 3
			StatisticsDataManager dataManager = StatisticsDataManager.getInstance();

			int menuBatchDeleteCount = dataManager.getMenuBatchDelete(context);
			sBuf.append(deviceId).append("||").append(3)
					.append("||").append(1).append("||")
					.append(menuBatchDeleteCount).append("\r\n");

			int settingBatchDeleteCount = dataManager.getSettingBatchDelete(context);
			sBuf.append(deviceId).append("||").append(3)
					.append("||").append(2).append("||")
					.append(settingBatchDeleteCount).append("\r\n");

			boolean isContactsBackupSetting = dataManager.isContactsBackupSetting(context);
			sBuf.append(deviceId).append("||").append(3)
					.append("||").append(3).append("||")
					.append(isContactsBackupSetting ? "1" : "0").append("\r\n");

			int brAppDataState = dataManager.getBrAppDataState(context).ordinal();
			sBuf.append(deviceId).append("||").append(3)
					.append("||").append(4).append("||")
					.append(brAppDataState).append("\r\n");

			int silentRestoreState = dataManager.getSilentRestoreState(context).ordinal();
			sBuf.append(deviceId).append("||").append(3)
					.append("||").append(5).append("||")
					.append(silentRestoreState).append("\r\n");

			boolean isMergeContacts = dataManager.isMergeContacts(context);
			sBuf.append(deviceId).append("||").append(3)
					.append("||").append(8).append("||")
					.append(isMergeContacts ? "1" : "0").append("\r\n");

			boolean isGoIntoRootIntro = dataManager.isGoIntoRootIntro(context);
			sBuf.append(deviceId).append("||").append(3)
					.append("||").append(6).append("||")
					.append(isGoIntoRootIntro ? "1" : "0").append("\r\n");

			boolean isHasCheckedUpdate = dataManager.isHasCheckedUpdate(context);
			sBuf.append(deviceId).append("||").append(3)
					.append("||").append(7).append("||")
					.append(isHasCheckedUpdate ? "1" : "0").append("\r\n");

			strRet = sBuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return strRet;
		}
		return strRet;
	}

	/**
	 * 
	 * @param context
	 * @return 长整型deviceId
	 */
	private static String getDeviceId(Context context) {
		// When no id is stored, one is made from uptime plus a random long and saved. Math.abs
		// leaves Long.MIN_VALUE negative and the sum can wrap, so the id may carry a minus sign.
		// With a null Context, putString throws, the catch sets null, and the sixteen-zero
		// fallback is returned.
		String deviceId = null;
		if (context != null) {
			deviceId = readStoredDeviceId(context);
		}
		if (deviceId == null || deviceId.equals("")) {
			long elapsed = SystemClock.elapsedRealtime(); // 系统当前启动到现在所经历的毫秒数
			try {
				deviceId = String.valueOf(elapsed + Math.abs(new Random().nextLong()));
				StatisticsDataManager.getInstance().putString(context,
						"device_id", deviceId);
			} catch (Exception e) {
				e.printStackTrace();
				deviceId = null;
			}
		}
		if (deviceId == null) {
			return "0000000000000000";
		}
		return deviceId;
	}

	private static String readStoredDeviceId(Context context) {
		if (context == null) {
			return null;
		} else {
			StatisticsDataManager dataManager = StatisticsDataManager.getInstance();
			return dataManager.getDeviceId(context);
		}
	}

	/**
	 * Defaults to 200 when the resource is missing, unreadable or empty, or when its first line is
	 * not an integer (a null line makes valueOf throw).
	 */
	private static int readUid(Context context) {
		int retUid = 200;
		if (context == null) {
			return retUid;
		}
		BufferedReader br = null;
		try {
			InputStream raw = context.getResources().openRawResource(R.raw.uid);
			br = new BufferedReader(new InputStreamReader(raw));
			String uid = br.readLine();
			retUid = Integer.valueOf(uid);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				// Returning here still yields the uid parsed before close failed, the same as the
				// fall-through return.
				return retUid;
			}
		}
		return retUid;
	}

	/**
	 * Falls back to "unknown_version" for a null Context, a missing package manager or package
	 * info, or a null versionName.
	 */
	private static String getVersionName(Context context) {
		if (context == null) {
			return "unknown_version";
		}
		String ret = "unknown_version";
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			PackageInfo pi;
			try {
				pi = pm.getPackageInfo(context.getPackageName(), 0);
				if (pi != null) {
					if (pi.versionName != null) {
						ret = pi.versionName;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private static String getLocaleString() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry();
		// For example en-US; a locale without a country gives "en-".
		return String.format("%s-%s", language, country);
	}

	/**
	 * The Context is unused; the count comes from the BackupManager singleton.
	 */
	private static int getItemCount(Context context) {
		return BackupManager.getInstance().getBackupCount();
	}

	/**
	 * Counts backups with at least one app. Every item is cast to BackupRecord, and a different
	 * subtype throws into buildReportBody's catch. The count check skips loading the list when
	 * there are no backups.
	 */
	private static int countBackupsWithApps(Context context) {
		int ret = 0;
		int count = getItemCount(context);
		if (count == 0) {
			return ret;
		}
		List<BackupItem> datas = BackupManager.getInstance().getBackups();
		if (datas == null || datas.size() < 1) {
			return ret;
		}
		for (BackupItem data : datas) {
			BackupRecord record = (BackupRecord)data;
			if (record.getAppCount() > 0) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Same pattern as countBackupsWithApps, counting records that report contacts.
	 */
	private static int countBackupsWithContacts(Context context) {
		int ret = 0;
		int count = getItemCount(context);
		if (count == 0) {
			return ret;
		}
		List<BackupItem> datas = BackupManager.getInstance().getBackups();
		if (datas == null || datas.size() < 1) {
			return ret;
		}
		for (BackupItem data : datas) {
			BackupRecord record = (BackupRecord)data;
			if (record.hasContacts()) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Same pattern, counting records that report MMS.
	 */
	private static int countBackupsWithMms(Context context) {
		int ret = 0;
		int count = getItemCount(context);
		if (count == 0) {
			return ret;
		}
		List<BackupItem> datas = BackupManager.getInstance().getBackups();
		if (datas == null || datas.size() < 1) {
			return ret;
		}
		for (BackupItem data : datas) {
			BackupRecord record = (BackupRecord)data;
			if (record.hasMms()) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Same pattern, counting records that report call history.
	 */
	private static int countBackupsWithCallLog(Context context) {
		int ret = 0;
		int count = getItemCount(context);
		if (count == 0) {
			return ret;
		}
		List<BackupItem> datas = BackupManager.getInstance().getBackups();
		if (datas == null || datas.size() < 1) {
			return ret;
		}
		for (BackupItem data : datas) {
			BackupRecord record = (BackupRecord)data;
			if (record.hasCallHistory()) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private static boolean hasNetworkConnection(Context context) {
		boolean ret = false;
		if (context == null) {
			return ret;
		}
		ConnectivityManager cManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cManager != null) {
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Sends the body with form content type and 30-second connect and read timeouts, and returns
	 * true on HTTP 200.
	 */
	private static boolean postData(URL url, String body) {
		if (url == null || body == null || "".equals(body)) {
			return false;
		}
		int tryTimes = 0;
		// only timeouts are retried, up to three attempts
		while (tryTimes < 3) {
			try {
				tryTimes++;
				HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setRequestMethod("POST");
				httpConn.setUseCaches(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setConnectTimeout(30000);
				httpConn.setReadTimeout(30000);
				httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				httpConn.connect();
				DataOutputStream out = new DataOutputStream(httpConn.getOutputStream());
				out.writeBytes(body);
				out.flush();
				out.close();
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return true;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
}
