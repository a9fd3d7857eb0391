/*
 * Drives the records list screen and the restore screen it opens, using backups made through the
 * shared Device helper, which setUp prepares before every test. The first test makes three backups
 * and opens the list. It checks the first record's counts, taps its row, then runs the export and
 * delete context actions; each action is confirmed and awaited through Device.idleUntil before its
 * effects on the card and on BackupManager are checked. The other tests build an adapter directly
 * and watch the set of live threads while a restore screen loads.
 */
package com.evrotia.go.backup.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BackupableRecord;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.ui.RecordListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RecordsListTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	/**
	 * Builds a MenuItem without a real menu: a dynamic proxy answers getItemId with the id,
	 * getMenuInfo with the given info, and every other method with null. Only code that reads
	 * those two methods gets a usable answer, and any other method with a primitive return type
	 * would fail to unbox the null.
	 */
	private static MenuItem menuItem(final int id, final AdapterView.AdapterContextMenuInfo info) {
		return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class },
				(proxy, method, args) -> "getItemId".equals(method.getName()) ? (Object) id
						: "getMenuInfo".equals(method.getName()) ? info : null);
	}

	/** Three backups made by the app are listed with their counts; a tap opens one, its menu exports its contacts and deletes it, folder and all. */
	@Test
	public void listsBackupsAndDeletesOne() throws Exception {
		// Each pass makes one backup, so the list starts with three records; the counts asserted
		// below (two SMS, one contact) follow from what Device.backupContactsAndSms puts on the
		// phone.
		for (int i = 0; i < 3; i++) {
			Device.backupContactsAndSms();
		}
		final RecordsListActivity list = Robolectric.buildActivity(RecordsListActivity.class).setup().get();
		// The activity's adapter field is read directly, and the cast holds only while the list
		// uses a RecordListAdapter.
		final RecordListAdapter adapter = (RecordListAdapter) list.adapter;
		assertEquals(3, adapter.getRecordCount());
		// The position comes from Device.row rather than being 0, and the same position and its
		// item id serve for the tap and for both context actions.
		int row = Device.row(adapter, 0);
		BackupRecord first = BackupManager.getInstance().findBackupById(adapter.getItemId(row));
		assertEquals(2, first.getSmsCount());
		assertEquals(1, first.getContactsCount());

		ListView listView = (ListView) list.findViewById(R.id.listview);
		// a tap opens the backup's restore screen
		listView.performItemClick(null, row, adapter.getItemId(row));
		// Robolectric records the intent instead of starting the activity, so it is read back to
		// check its target and its record_id extra; the -1 default would show that the extra is
		// missing.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(RestoreActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(first.getId(), open.getLongExtra("record_id", -1));
		// export its contacts to the card
		list.onContextItemSelected(menuItem(R.id.operation_export_contacts,
				new AdapterView.AdapterContextMenuInfo(null, row, adapter.getItemId(row))));
		// Device.confirm is called after each menu action and before its result is awaited.
		Device.confirm();
		// The export finishes asynchronously, and the wait ends when the latest toast equals the
		// success message; the card must then hold exactly one file with the contacts_gobackup_
		// prefix.
		Device.idleUntil("the export", () -> list.getString(R.string.msg_export_successfully).equals(ShadowToast.getTextOfLatestToast()));
		String[] exported = Environment.getExternalStorageDirectory().list((dir, name) -> name.startsWith("contacts_gobackup_"));
		assertEquals(1, exported.length);

		list.onContextItemSelected(menuItem(R.id.operation_delete,
				new AdapterView.AdapterContextMenuInfo(null, row, adapter.getItemId(row))));
		Device.confirm();
		// The deletion is awaited through the adapter dropping to two records, after which the
		// backup's folder must be gone from disk and BackupManager must also list two.
		Device.idleUntil("the deletion", () -> adapter.getRecordCount() == 2);

		assertFalse(new File(first.getBackupDir()).exists());
		assertEquals(2, BackupManager.getInstance().getBackups().size());
		assertTrue(listView.getVisibility() == android.view.View.VISIBLE);
	}

	/** A list of other items than backup records (a new backup's) shows its month header. */
	@Test
	public void listsOtherItems() {
		// Adding a BackupableRecord rather than a BackupRecord exercises the adapter's other kind
		// of item, and the view at position 0 must show the partition_info header.
		RecordListAdapter adapter = new RecordListAdapter(Device.app());
		adapter.addRecord(new BackupableRecord(Device.app()));
		View header = adapter.getView(0, null, new FrameLayout(Device.app()));
		assertEquals(View.VISIBLE, header.findViewById(R.id.partition_info).getVisibility());
	}

	/** A backup opened from the list loads its icons on threads that end once idle. */
	@Test
	public void restoreScreenLeavesNoIconThreads() throws Exception {
		Device.backupContactsAndSms();
		// A snapshot of the live threads taken before the screen opens, so only threads started
		// afterwards are counted.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		BackupRecord record = (BackupRecord) BackupManager.getInstance().getBackups().get(0);
		Robolectric.buildActivity(RestoreActivity.class,
				new Intent(Device.app(), RestoreActivity.class).putExtra("record_id", record.getId())).setup();
		final List<Thread> icons = new ArrayList<Thread>();
		// Collects new threads whose names begin with pool-, the prefix that the default thread
		// factory of java.util.concurrent executors gives, and waits until at least one has
		// appeared. Threads stay in icons after they end, so the second wait checks all of them.
		Device.idleUntil("the icon loads", () -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().startsWith("pool-") && !before.contains(t) && !icons.contains(t)) {
					icons.add(t);
				}
			}
			return !icons.isEmpty();
		});
		// Passes only once every collected thread has ended, so an executor whose threads stay
		// alive keeps this wait from succeeding.
		Device.idleUntil("the icon threads to end", () -> icons.stream().noneMatch(Thread::isAlive));
	}
}
