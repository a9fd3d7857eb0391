/*
 * Checks several small screens and helpers, each built with Robolectric in its own test. They
 * cover the root introduction, the tutorial overlay, the promotion download, PageIndicator's
 * measuring, the work done at app start with the upgrade push it schedules, and the receivers a
 * screen registers. Broadcasts and clicks that post work are followed by idle(), which drains the
 * main looper so their effects can be asserted at once.
 */
package com.evrotia.go.backup.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.net.version.VersionInfo;
import com.evrotia.go.backup.pro.selfdef.ui.PageIndicator;
import com.evrotia.go.backup.pro.statistics.StatisticsDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The root introduction shows the state, explains root, counts the visit and goes back. */
	@Test
	public void rootIntroduction() {
		RootIntroductionActivity intro = Robolectric.setupActivity(RootIntroductionActivity.class);
		TextView state = (TextView) intro.findViewById(R.id.root_state);
		assertEquals(intro.getString(R.string.root_state_unrooted), state.getText().toString());
		// The text colour is compared as an exact ARGB int, so any change to the unrooted colour
		// must be made here as well.
		assertEquals(0xFFE43535, state.getCurrentTextColor());
		// Opening the screen alone records the visit in the statistics.
		assertTrue(StatisticsDataManager.getInstance().isGoIntoRootIntro(intro));

		intro.findViewById(R.id.what_is_root).performClick();
		assertEquals(intro.getString(R.string.what_is_root_detail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		intro.findViewById(R.id.how_to_get_root).performClick();
		assertEquals(intro.getString(R.string.how_to_get_root_detail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		intro.findViewById(R.id.back_btn).performClick();
		assertTrue(intro.isFinishing());
	}

	/** The tutorial reports a tap on its spotlight, and its button closes it without one. */
	@Test
	public void tutorial() {
		// The spotlight rect spans x from 100 to 200 and y from 300 to 400, so the touch at (150,
		// 350) below falls inside it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
				.putExtra("key_layout_id", R.layout.layout_tutorial_merge)
				.putExtra("key_spotlight_rect", new Rect(100, 300, 200, 400));
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		View view = ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0);
		int[] at = new int[2];
		// Touch coordinates are relative to the view, so the view's screen position is subtracted;
		// with the view at (0, 0), the event lands at (150, 350).
		view.getLocationOnScreen(at);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150 - at[0], 350 - at[1], 0));
		// A touch inside the spotlight finishes with RESULT_OK and key_spotlight_click set, while
		// the OK button below finishes with RESULT_CANCELED instead.
		assertTrue(tutorial.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
		assertTrue(shadowOf(tutorial).getResultIntent().getBooleanExtra("key_spotlight_click", false));

		tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		tutorial.findViewById(R.id.tutorial_merge_ok).performClick();
		assertTrue(tutorial.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tutorial).getResultCode());
	}

	/** Without a market app the promotion downloads from the address its setting gives. */
	@Test
	public void promotionDownloads() {
		Application app = RuntimeEnvironment.getApplication();
		PromotionActivity promotion = Robolectric.setupActivity(PromotionActivity.class);
		promotion.findViewById(R.id.download_new_version).performClick();
		// With no property set and activity checks off, the download button starts a market intent
		// and closes the screen.
		assertTrue(shadowOf(promotion).getNextStartedActivity().getDataString().startsWith("market://"));
		assertTrue(promotion.isFinishing());

		System.setProperty("gobackup.promotion.url", "http://127.0.0.1:1/soft/backup.apk");
		try {
			// With checkActivities on, starting an intent that nothing resolves fails, as on a
			// phone without a market app; registering a browser for the exact url lets the web
			// fallback start.
			shadowOf(app).checkActivities(true);
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/soft/backup.apk"));
			ResolveInfo browser = new ResolveInfo();
			browser.activityInfo = new android.content.pm.ActivityInfo();
			browser.activityInfo.packageName = "browser";
			browser.activityInfo.name = "Browser";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
			promotion = Robolectric.setupActivity(PromotionActivity.class);
			promotion.findViewById(R.id.download_new_version).performClick();
			assertEquals("http://127.0.0.1:1/soft/backup.apk", shadowOf(promotion).getNextStartedActivity().getDataString());
			// without the setting the package comes over https
			System.clearProperty("gobackup.promotion.url");
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1:18803/soft/backup.apk")), browser);
			promotion = Robolectric.setupActivity(PromotionActivity.class);
			promotion.findViewById(R.id.download_new_version).performClick();
			assertTrue(shadowOf(promotion).getNextStartedActivity().getDataString().startsWith("https://"));
		} finally {
			// Clearing the property again in finally keeps it from reaching later tests if an
			// assertion fails early.
			System.clearProperty("gobackup.promotion.url");
		}
	}

	/** The page indicator measures one dot per page with the gaps between, and nothing without pages. */
	@Test
	public void pageIndicatorMeasuresItsPages() {
		Application app = RuntimeEnvironment.getApplication();
		// As the width asserted below shows, the icon drawable sets the width of each dot and the
		// 4px value sets each gap between dots.
		PageIndicator indicator = new PageIndicator(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.frameBackground, "@drawable/icon").addAttribute(R.attr.outsideColor, "@drawable/icon")
				.addAttribute(R.attr.strokeColor, "4px").build());
		int dot = app.getDrawable(R.drawable.icon).getIntrinsicWidth();
		// Zero is an UNSPECIFIED MeasureSpec, so the view reports its own preferred width, which
		// is 0 while there are no pages.
		indicator.measure(0, 0);
		assertEquals(0, indicator.getMeasuredWidth());
		indicator.setCount(3);
		indicator.measure(0, 0);
		// Three dots and two gaps: if the icon were 48 px wide, this would be 3 * 48 + 2 * 4 =
		// 152.
		assertEquals(3 * dot + 2 * 4, indicator.getMeasuredWidth());
	}

	/** The app's start records the helper copy and the upgrade push; the push's notice opens the promotion and comes again. */
	@Test
	public void appStartSchedulesUpgradePush() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Application startup has already created the root shell, stored binary_file_version 19
		// and set the scheduled-push flag.
		assertNotNull(((GoBackupApplication) app).getRootShell());
		assertEquals(19, PreferenceStore.getInstance().getInt2(app, "binary_file_version", 0));
		assertTrue(PreferenceStore.getInstance().getBoolean2(app, "key_has_scheduled_upgrade_push", false));

		// The scheduler singleton outlives Robolectric's per-test application; start it afresh.
		java.lang.reflect.Field instance = com.evrotia.go.backup.pro.model.UpgradePushScheduler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app.sendBroadcast(new Intent("com.evrotia.go.backup.intent.action.upgrade_push"));
		idle();
		// The notice is looked up by the fixed id that the push posts under, and its content
		// intent must open PromotionActivity.
		android.app.Notification notice = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(61441);
		assertEquals(PromotionActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// The push schedules itself again, because the next alarm carries the same upgrade_push
		// action.
		android.app.PendingIntent next = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
		assertEquals("com.evrotia.go.backup.intent.action.upgrade_push", shadowOf(next).getSavedIntent().getAction());
	}

	/** A screen hears the card go and come back, the update broadcasts and the logout. */
	@Test
	public void baseActivityReceivers() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The directory is created so that the mounted card exists on disk before the screen
		// starts.
		Environment.getExternalStorageDirectory().mkdirs();
		PromotionActivity screen = Robolectric.setupActivity(PromotionActivity.class);
		Uri card = Uri.fromFile(Environment.getExternalStorageDirectory());
		screen.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, card));
		idle();
		// Unmounting drops the backup list to null, and remounting loads it again.
		assertNull(BackupManager.getInstance().getBackups());
		screen.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
		idle();
		assertNotNull(BackupManager.getInstance().getBackups());

		VersionInfo info = new VersionInfo();
		info.versionName = "9.0";
		// A force update shows the new-version dialog, which cannot be cancelled; show_update_tip
		// only shows its message as a toast.
		screen.sendBroadcast(new Intent("com.evrotia.go.backup.action.force_update").putExtra("extra_version_info", info));
		idle();
		assertEquals(screen.getString(R.string.update_new_version, "9.0"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		screen.sendBroadcast(new Intent("com.evrotia.go.backup.action.show_update_tip").putExtra("extra_message", "tip"));
		idle();
		assertEquals("tip", ShadowToast.getTextOfLatestToast());

		// The logout action finishes this screen as well.
		screen.sendBroadcast(new Intent("com.evrotia.go.backup.logout"));
		idle();
		assertTrue(screen.isFinishing());
	}
}
