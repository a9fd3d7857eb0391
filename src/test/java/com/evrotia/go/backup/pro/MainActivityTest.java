/*
 * Checks MainActivity's launch states. The first test goes through first launch, with the
 * promotion screen and the root alert, and checks the empty-card summaries and which screens the
 * buttons open. It then makes one backup and checks that a fresh MainActivity shows the count,
 * size and last backup time. The second test turns the root alert off and unmounts the card.
 */
package com.evrotia.go.backup.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.BackupItem;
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
	}

	private static String next(MainActivity main) {
		// Takes the intent off the shadow's queue, so each call sees the next activity started.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Reads the summary text inside one main button's layout.
	 */
	private static String summary(MainActivity main, int button) {
		return ((TextView) main.findViewById(button).findViewById(R.id.summary)).getText().toString();
	}

	/** First launch on a card without backups (root alert, promotion, root prompt), then with one made by the app; the buttons open their screens. */
	@Test
	public void showsTheCardAndItsBackups() throws Exception {
		assertTrue(Device.app() instanceof GoBackupApplication);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(PromotionActivity.class.getName(), next(main));
		// first launch: the root alert, whose OK loads the screen and shows the root prompt
		Device.confirm();
		// Confirming the alert stores false here, so later launches skip it.
		assertFalse(PreferenceStore.getInstance().getBoolean2(main, "should_show_root_alert_dialog", true));
		Device.idleUntil("the root prompt", () -> main.rootPromptView.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.schedule_btn).performClick();
		assertEquals(ScheduledPlanListActivity.class.getName(), next(main));
		main.findViewById(R.id.setting).performClick();
		assertEquals(BackupSettingActivity.class.getName(), next(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.operation_frame).getVisibility());
		assertEquals(main.getString(R.string.msg_no_backups), summary(main, R.id.restore_btn));
		assertEquals(main.getString(R.string.msg_no_backups), summary(main, R.id.new_backup_btn));
		String path = ((TextView) main.findViewById(R.id.backup_path)).getText().toString();
		assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()));

		Device.backupContactsAndSms();

		// A new instance is built so its summaries are computed with the new backup present.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		long size = ((BackupItem) BackupManager.getInstance().getBackups().get(0)).getSize();
		// The expected text is "1", the backup-count text, two spaces, then AppUtils.formatSize of
		// the record's size.
		assertEquals("1" + again.getString(R.string.msg_backup_nums) + "  " + AppUtils.formatSize(size),
				summary(again, R.id.restore_btn));
		assertTrue(summary(again, R.id.new_backup_btn).startsWith(again.getString(R.string.msg_last_backup_time)));

		again.findViewById(R.id.restore_btn).performClick();
		assertEquals(RecordsListActivity.class.getName(), next(again));
		again.findViewById(R.id.new_backup_btn).performClick();
		assertEquals(BackupActivity.class.getName(), next(again));
	}

	/** Without a card the buttons give way to the prompt. */
	@Test
	public void unmountedCardShowsThePrompt() {
		// The root alert is switched off so no first-launch dialog comes before the checks.
		PreferenceStore.getInstance().putBoolean2(Device.app(), "should_show_root_alert_dialog", false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.operation_frame).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.prompt_frame).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.sd_card_unmounted).getVisibility());
	}
}
