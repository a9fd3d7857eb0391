package com.evrotia.go.backup.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.evrotia.go.backup.pro.model.BackupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
		// the first-launch root alert has been answered
		PreferenceStore.getInstance().putBoolean2(Device.app(), "should_show_root_alert_dialog", false);
	}

	private static String summary(MainActivity main, int button) {
		return ((TextView) main.findViewById(button).findViewById(R.id.summary)).getText().toString();
	}

	/** A card without backups, then with one made by the app: the restore button counts it, both buttons open their screens. */
	@Test
	public void showsTheCardAndItsBackups() throws Exception {
		assertTrue(Device.app() instanceof GoBackupApplication);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.operation_frame).getVisibility());
		assertEquals(main.getString(R.string.msg_no_backups), summary(main, R.id.restore_btn));
		assertEquals(main.getString(R.string.msg_no_backups), summary(main, R.id.new_backup_btn));
		String path = ((TextView) main.findViewById(R.id.backup_path)).getText().toString();
		assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()));

		Device.backupContactsAndSms();

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		long size = ((com.evrotia.go.backup.pro.data.BackupItem) BackupManager.getInstance().getBackups().get(0)).getSize();
		assertEquals("1" + main.getString(R.string.msg_backup_nums) + "  " + com.evrotia.go.backup.pro.appwidget.AppUtils.formatSize(size),
				summary(main, R.id.restore_btn));
		assertTrue(summary(main, R.id.new_backup_btn).startsWith(main.getString(R.string.msg_last_backup_time)));

		main.findViewById(R.id.restore_btn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(RecordsListActivity.class.getName(), next.getComponent().getClassName());
		main.findViewById(R.id.new_backup_btn).performClick();
		assertEquals(BackupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Without a card the buttons give way to the prompt. */
	@Test
	public void unmountedCardShowsThePrompt() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.operation_frame).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.prompt_frame).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.sd_card_unmounted).getVisibility());
	}
}
