/*
 * Static helpers with no state of their own. Many methods are aliases that forward to one
 * implementation, so changing that implementation changes every alias. Storage paths come from
 * getSdCardPath, which gives null while external storage is not mounted, and callers build backup
 * folders by appending to it. File copies all go through copyStream, which closes both streams.
 * Recursive delete and size both walk folders with listFiles. Root status is read from the
 * application's RootShell.
 */
package com.evrotia.go.backup.pro.appwidget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.evrotia.go.backup.pro.GoBackupApplication;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.RootShell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.List;

/**
 * Helpers shared by the whole app: storage paths, files, formatting, SDK, package and root
 * queries. Directory paths returned here end with a separator.
 */
public class AppUtils {

	// ---- collections and SDK

	public static boolean isEmpty(Collection c) {
		// A null collection counts as empty, so callers need no separate null check.
		return c == null || c.isEmpty();
	}

	public static boolean isListEmpty(List list) {
		return isEmpty(list);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getSdkInt() {
		return getSdkVersion();
	}

	public static void setLayerType(View view, int layerType) {
		// View.setLayerType exists from API level 11; the paint argument is left null.
		view.setLayerType(layerType, null);
	}

	// ---- paths and storage

	/**
	 * The path with a trailing separator; null stays null.
	 */
	public static String normalizeDirPath(String path) {
		if (path == null) {
			return null;
		}
		// A separator is added only when missing: "a/b" becomes "a/b/", while "a/b/" is returned
		// as is. Appending a file name therefore never doubles or drops the slash.
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	public static String normalizePath(String path) {
		return normalizeDirPath(path);
	}

	public static String resolvePath(String path) {
		return normalizeDirPath(path);
	}

	public static String ensureTrailingSlash(String path) {
		return normalizeDirPath(path);
	}

	public static String getBackupDirPath(String path) {
		return normalizeDirPath(path);
	}

	public static boolean isStorageReady() {
		// Only the fully mounted state counts, so read-only mounted storage reports false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isStorageMounted() {
		return isStorageReady();
	}

	public static boolean isSdCardMounted() {
		return isStorageReady();
	}

	/**
	 * The external storage root, or null when it is not mounted.
	 */
	public static String getSdCardPath() {
		if (!isStorageReady()) {
			return null;
		}
		return normalizeDirPath(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	public static String getBackupRootPath() {
		return getSdCardPath();
	}

	public static String getBackupRoot() {
		return getSdCardPath();
	}

	public static String getCurrentDeviceBackupDir() {
		return getSdCardPath();
	}

	public static String getExternalPath() {
		return getSdCardPath();
	}

	public static String getStorageRootPath() {
		return getSdCardPath();
	}

	/**
	 * The storage root used when no mounted one is known.
	 */
	public static String getDefaultBackupDir() {
		// Unlike getSdCardPath, this skips the mount check and adds no trailing separator, so
		// callers must add one before appending names.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Every mounted storage root, or null when none is mounted.
	 */
	public static String[] getStoragePaths() {
		String path = getSdCardPath();
		// Only the primary external storage is ever listed, so a non-null result always has length
		// one.
		return path == null ? null : new String[] { path };
	}

	/**
	 * Makes sure the given folder exists; a relative path (e.g. built from an unmounted root) is
	 * ignored.
	 */
	public static void sync(String dir) {
		// A null root concatenated into a path gives text that starts with "null" and is relative.
		// Such a path stops here instead of creating folders under the working directory.
		if (dir == null || !new File(dir).isAbsolute()) {
			return;
		}
		// mkdirs also creates missing parents. Its result is ignored, so a failure only shows up
		// when a later write fails.
		new File(dir).mkdirs();
	}

	/**
	 * The path of a file in the app's databases folder.
	 */
	public static String getTempPath(Context context, String name) {
		// getDatabasePath only builds the path; no file or folder is created here.
		return context.getDatabasePath(name).getPath();
	}

	public static String getDatabaseFilePath(Context context, String name) {
		return getTempPath(context, name);
	}

	// ---- files

	/**
	 * Copies src to dst, making dst's folder. Copying a file onto itself does nothing and succeeds.
	 */
	public static boolean copyFile(String src, String dst) {
		if (src == null || dst == null) {
			return false;
		}
		File srcFile = new File(src);
		File dstFile = new File(dst);
		// A missing source, or a folder given as source, fails before anything is created at the
		// destination.
		if (!srcFile.isFile()) {
			return false;
		}
		try {
			// This check comes before the output is opened, because FileOutputStream truncates dst
			// and would empty the source when both name the same file.
			if (srcFile.getCanonicalPath().equals(dstFile.getCanonicalPath())) {
				return true;
			}
			File parent = dstFile.getParentFile();
			if (parent != null && !parent.exists()) {
				// The mkdirs result is not checked; if it fails, opening the output throws and the
				// method returns false.
				parent.mkdirs();
			}
			copyStream(new FileInputStream(srcFile), new FileOutputStream(dstFile));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies src to dst encrypted with the given key.
	 */
	public static boolean copyFile(File src, File dst, String key) {
		return new DesFileCrypter().encrypt(src, dst, key);
	}

	public static boolean copyFileWithKey(File src, File dst, String key) {
		return copyFile(src, dst, key);
	}

	public static boolean encryptFile(File src, File dst, String key) {
		return copyFile(src, dst, key);
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Folders and missing paths give false without touching anything; deletePath handles
		// folders.
		return file.isFile() && file.delete();
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean deletePath(String path) {
		if (path == null) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		// listFiles is null for a plain file, which ends the recursion. Children go first because
		// File.delete fails on a non-empty folder.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Only this top-level delete decides the result. A child that could not be removed leaves
		// the folder non-empty, which makes this false.
		return file.delete();
	}

	/**
	 * The size of a file, or of everything in a folder.
	 */
	public static long getFileSize(String path) {
		if (path == null) {
			return 0;
		}
		return sizeOf(new File(path));
	}

	public static long getDirectorySize(String path) {
		return getFileSize(path);
	}

	private static long sizeOf(File file) {
		File[] children = file.listFiles();
		// A plain file gives its length, and a missing path gives 0. An empty folder gives 0, and
		// folders themselves add nothing to the total.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	public static Bitmap decodeBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Writes the contacts vCard to the storage root under the given name.
	 */
	public static boolean exportContactsFile(Context context, File vcf, String name) {
		String root = getStorageRootPath();
		// While storage is unmounted the root is null, so nothing is copied.
		if (vcf == null || root == null) {
			return false;
		}
		// The name is appended directly, since the root already ends with a separator.
		return copyFile(vcf.getPath(), root + name);
	}

	/**
	 * Copies the bundled helper binaries from the assets into the app's files folder and makes them
	 * executable; false when they are missing.
	 */
	public static boolean copyBinaryFile(Context context) {
		String[] names = { BackupConstants.backupDirName, BackupConstants.busyboxName };
		try {
			for (String name : names) {
				File file = new File(context.getFilesDir(), name);
				// Each asset overwrites any earlier copy. The first failing name ends the loop, so
				// earlier files may already have been written.
				copyStream(context.getAssets().open(name), new FileOutputStream(file));
				// Passing ownerOnly false makes the file executable for every user, not just the
				// app.
				file.setExecutable(true, false);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Copies in to out, then closes both. */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			// With a non-empty buffer, read never returns 0, so the loop ends only at end of
			// stream (-1).
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	// ---- formatting

	/**
	 * A human-readable size, e.g. 1536 gives "1.5 KB".
	 */
	public static String formatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		// Divides until the value is below 1024 or the unit reaches TB. For example, 1024 to the
		// fifth bytes stops at "1024 TB", since there is no larger unit.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// The "0.##" pattern drops trailing zeros and keeps at most two decimals: 1024 gives "1
		// KB" and 1100 gives "1.07 KB". The decimal separator follows the default locale.
		return new DecimalFormat("0.##").format(value) + " " + units[unit];
	}

	/**
	 * Minutes with two digits, e.g. 5 gives "05".
	 */
	public static String formatMinutes(int minutes) {
		// Only 0 to 9 get the leading zero; 45, for example, is returned as "45".
		return minutes < 10 ? "0" + minutes : String.valueOf(minutes);
	}

	public static String formatMinute(int minutes) {
		return formatMinutes(minutes);
	}

	// ---- device, root and packages

	/**
	 * Whether an su binary is present in the usual places; starts nothing.
	 */
	public static boolean isRooted(Context context) {
		// Only these three fixed paths are checked for an existing file.
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the features that need root can be used: root has been granted.
	 */
	public static boolean isEnabled(Context context) {
		RootShell rootShell = GoBackupApplication.getRootShellFrom(context);
		// A null shell counts as not enabled.
		return rootShell != null && rootShell.isRootAvailable();
	}

	/**
	 * Private apps can only be read with root.
	 */
	public static boolean isPrivateAppsAllowed(Context context) {
		return isEnabled(context);
	}

	/**
	 * Its one caller adds the user dictionary entry while this is true; nothing on the device
	 * rules that entry out.
	 */
	public static boolean isCallLogSupported(Context context) {
		return true;
	}

	public static List<PackageInfo> getInstalledPackages(Context context) {
		// Flags 0 asks for no extra details, such as permissions or activities, in each
		// PackageInfo.
		return context.getPackageManager().getInstalledPackages(0);
	}

	public static List<PackageInfo> getInstalledPackageList(Context context) {
		return getInstalledPackages(context);
	}

	/**
	 * The id of the companion launcher; empty when none is known.
	 */
	public static String getLauncherId(Context context) {
		return "";
	}

	/**
	 * Nothing beyond the preferences the caller clears holds network backup state.
	 */
	public static void resetNetworkBackupState(Context context) {
	}
}
