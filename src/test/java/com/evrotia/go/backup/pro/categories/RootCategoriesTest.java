/*
 * Checks that the categories needing root or a particular launcher are hidden or fail on a device
 * without them. The backup screen's system group offers exactly five non-root types. Wi-Fi and
 * launcher layout entries end in error and leave nothing restorable. The helper script installed
 * at start answers according to the process uid, and the app's root shell refuses root.
 */
package com.evrotia.go.backup.pro.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;

import com.evrotia.go.backup.pro.BackupActivity;
import com.evrotia.go.backup.pro.GoBackupApplication;
import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.AppInfo;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BaseBackupEntry.BackupState;
import com.evrotia.go.backup.pro.data.BaseEntry;
import com.evrotia.go.backup.pro.data.BaseEntry.EntryType;
import com.evrotia.go.backup.pro.data.MultiAppBackupEntry;
import com.evrotia.go.backup.pro.data.RootDataBackupEntry;
import com.evrotia.go.backup.pro.ui.BackupRecordAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Scanner;
import java.util.Set;

/** Wi-Fi, launcher layouts and launcher settings on the stand-in device, which has neither root nor that launcher. */
@RunWith(RobolectricTestRunner.class)
public class RootCategoriesTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	@Test
	public void backupScreenOffersOnlyTheNoRootCategories() throws Exception {
		// setup() moves the activity through create, start and resume before the list is read.
		BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listview);
		long end = System.currentTimeMillis() + 30000;
		// The adapter is set after background work, so the main looper is idled until it appears
		// or 30 seconds pass.
		while (list.getExpandableListAdapter() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		BackupRecordAdapter adapter = (BackupRecordAdapter) list.getExpandableListAdapter();
		Set<EntryType> offered = EnumSet.noneOf(EntryType.class);
		// The group is found by its name, and the types of its entries are gathered into an
		// EnumSet, so order and repeats do not matter.
		for (Object entry : (Iterable<?>) adapter.getGroup(adapter.getGroupIndex("group_system"))) {
			offered.add(((BaseEntry) entry).getType());
		}
		assertEquals(EnumSet.of(EntryType.TYPE_USER_CONTACTS, EntryType.TYPE_USER_SMS, EntryType.TYPE_USER_MMS,
				EntryType.TYPE_USER_CALL_HISTORY, EntryType.TYPE_USER_DICTIONARY), offered);
	}

	/** Without root the Wi-Fi and layout entries fail cleanly: no files, no rows, nothing offered for restore. */
	@Test
	public void rootEntriesFailWithoutRoot() throws Exception {
		AppInfo launcher = new AppInfo();
		launcher.packageName = "com.android.launcher";
		RootDataBackupEntry wifi = new RootDataBackupEntry(Phone.app());
		MultiAppBackupEntry layouts = new MultiAppBackupEntry(Phone.app(), Arrays.asList(launcher));
		// Both entries go into one backup run and so into one folder.
		String dir = Phone.backup(wifi, layouts);
		assertEquals(BackupState.BACKUP_ERROR_OCCURRED, wifi.getState());
		assertEquals(BackupState.BACKUP_ERROR_OCCURRED, layouts.getState());
		assertFalse(new File(dir, "wifi.encrypt").exists());
		// The folder holds a single item, so neither failed entry left a file behind.
		assertTrue(new File(dir).list().length == 1);
		BackupRecord record = new BackupRecord(Phone.app(), dir);
		// The record read back from the folder reports neither Wi-Fi nor launcher data.
		assertFalse(record.containsWifi() || record.containsLauncherData());
	}

	/** At start the app puts its root helpers in its files folder; the check answers by uid, and the phone's su refuses root. */
	@Test
	public void rootHelpersInPlaceAndSuRefuses() throws Exception {
		File check = new File(Phone.app().getFilesDir(), "backup");
		// Both helpers, "backup" and "busybox", must be present in the files folder and
		// executable.
		assertTrue(check.canExecute() && new File(Phone.app().getFilesDir(), "busybox").canExecute());
		// The expected answer depends on the uid of the test process: uid "0" gives SU_NORMAL, and
		// any other uid gives SU_ABNORMAL.
		String uid = new Scanner(new ProcessBuilder("id", "-u").start().getInputStream()).next();
		assertEquals("0".equals(uid) ? "SU_NORMAL" : "SU_ABNORMAL",
				new Scanner(new ProcessBuilder("sh", check.getPath(), "cs").start().getInputStream()).next());
		assertFalse(GoBackupApplication.getRootShellFrom(Phone.app()).ensureRoot(Phone.app()));
	}
}
