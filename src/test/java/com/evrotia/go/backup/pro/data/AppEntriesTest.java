/*
 * Checks the app list entries: the comparators that order backup and restore lists, and the size
 * lookup on AppBackupEntry. app builds a bare AppInfo, and packages reduces a list to its package
 * names so the order can be compared. RecordingCallback is a ProgressCallback that keeps only the
 * final outcome; the job test in this package shares it to wait for completion.
 */
package com.evrotia.go.backup.pro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppEntriesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	static AppInfo app(String pkg, String label, long size, int versionCode) {
		AppInfo info = new AppInfo();
		info.packageName = pkg;
		info.appLabel = label;
		info.size = size;
		info.versionCode = versionCode;
		return info;
	}

	/**
	 * Each entry is cast to one of the two app entry types, so any other BaseEntry subtype would
	 * throw ClassCastException.
	 */
	private static List<String> packages(List<? extends BaseEntry> entries) {
		List<String> names = new ArrayList<String>();
		for (BaseEntry e : entries) {
			names.add(e instanceof AppBackupEntry ? ((AppBackupEntry) e).getAppInfo().packageName
					: ((AppRestoreEntry) e).getAppInfo().packageName);
		}
		return names;
	}

	@Test
	public void sortByNameSizeAndInstallTime() throws Exception {
		AppInfo a = app("z.pkg", "beta", 10, 1);
		AppInfo b = app("a.pkg", null, 30, 1); // no label: sorted by its package name
		AppInfo c = app("m.pkg", "Gamma", 20, 1);
		File fa = tmp.newFile("a.apk"), fb = tmp.newFile("b.apk"), fc = tmp.newFile("c.apk");
		// File times give b the oldest apk, a the middle one and c the newest.
		fa.setLastModified(2000000000000L);
		fb.setLastModified(1000000000000L);
		fc.setLastModified(3000000000000L);
		a.publicSourceDir = fa.getPath();
		b.publicSourceDir = fb.getPath();
		c.publicSourceDir = fc.getPath();
		List<BaseEntry> list = new ArrayList<BaseEntry>(Arrays.asList(new AppBackupEntry(a), new AppBackupEntry(b),
				new AppBackupEntry(c)));

		// Name order ignores case and falls back to the package name when there is no label:
		// "a.pkg" (b), then "beta" (a), then "Gamma" (c).
		Collections.sort(list, new AppNameComparator());
		assertEquals(Arrays.asList("a.pkg", "z.pkg", "m.pkg"), packages(list));
		// Largest size first: 30 for a.pkg, 20 for m.pkg, 10 for z.pkg.
		Collections.sort(list, new SpaceUsageComparator());
		assertEquals(Arrays.asList("a.pkg", "m.pkg", "z.pkg"), packages(list));
		// Newest apk first by its file time: c (m.pkg), a (z.pkg), b (a.pkg).
		Collections.sort(list, new AppBackupTimeComparator());
		assertEquals(Arrays.asList("m.pkg", "z.pkg", "a.pkg"), packages(list));

		// The restore list is built in a different order from the sorted backup list, so only the
		// sort can produce the expected order.
		List<AppRestoreEntry> restore = new ArrayList<AppRestoreEntry>(Arrays.asList(new AppRestoreEntry(a, null),
				new AppRestoreEntry(c, null), new AppRestoreEntry(b, null)));
		Collections.sort(restore, new AppRestoreNameComparator());
		assertEquals(Arrays.asList("a.pkg", "z.pkg", "m.pkg"), packages(restore));
	}

	/** Sorting by size waits for every size; one that can't be read must still end the wait. */
	@Test
	public void appSizeIsLoadedAndUnreadableSizeStillFinishes() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "a.pkg";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = "a.pkg";
		// codeSize 100 plus dataSize 20 gives the 120 expected from getSpaceUsage.
		PackageStats stats = new PackageStats("a.pkg");
		stats.codeSize = 100;
		stats.dataSize = 20;
		shadowOf(context.getPackageManager()).addPackage(pi, stats);

		AppBackupEntry known = new AppBackupEntry(app("a.pkg", "A", 0, 1));
		AppBackupEntry unknown = new AppBackupEntry(app("no.such", "N", 0, 1));
		// The lookups are called with no callback, and their results land only after the main
		// looper idles.
		known.getAppSizeInfo(context, null);
		unknown.getAppSizeInfo(context, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(known.hasInitSizeFinish());
		assertEquals(120, known.getSpaceUsage());
		assertTrue(unknown.hasInitSizeFinish());
	}

	/**
	 * done stays null until onEntryDone runs, which is how await tells "still running" from a
	 * failure. The fields are volatile because the engine may report on another thread while the
	 * test polls.
	 */
	static class RecordingCallback implements com.evrotia.go.backup.pro.model.ProgressCallback {
		volatile Boolean done;
		volatile Object entry;

		@Override
		public void onUpdate(Object progress, Object data) {
		}

		@Override
		public void onEntryUpdate(Object progress, Object entry, Object message, Object data) {
		}

		@Override
		public void onEntryDone(boolean success, Object results, Object confirm) {
			// entry is written before done, so a reader that sees done set also sees the result.
			entry = results;
			done = success;
		}
	}
}
