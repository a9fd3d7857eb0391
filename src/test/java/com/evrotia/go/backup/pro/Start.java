/*
 * The start command: runs the app under Robolectric, its host, doing the host's part and no more.
 * It mounts a folder as the SD card, registers the device stand-in from stubs/, starts the launcher
 * activity through its MAIN/LAUNCHER intent and prints the texts on screen, with a PNG of the window.
 * The server stand-ins from stubs/ listen on the addresses the app's settings name by default.
 *   mvn -B test -Dtest=Start [-Dsdcard=DIR] [-Dversion=FILE] [-Ddevice=FILE] [-Dclick=id1,id2...]
 * -Ddevice puts the rows that FILE lists on the phone first, one a line: the uri, then column=value pairs
 * ("content://sms address=+15550101 body=Hello there type=1"; a value runs to the next pair).
 * -Dclick taps the views with those ids in turn ("android:button1" is a dialog's first button; "id@N" taps
 * row N of that list; "wait" taps nothing), showing each screen that opens, or the screen or dialog as it
 * then stands. Last, it prints the rows of each table on the phone.
 */
package com.evrotia.go.backup.pro;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrotia.go.account.AccountManager;
import com.evrotia.go.stubs.AccountServer;
import com.evrotia.go.stubs.DeviceProvider;
import com.evrotia.go.stubs.StatisticsCollector;
import com.evrotia.go.stubs.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * A single JUnit test method, so Maven's -Dtest=Start runs it; native graphics mode makes drawing
 * into a Bitmap produce real pixels for the saved PNGs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// The card folder defaults to target/sdcard and is created if absent. Its real total, free
		// and usable space is registered in 4096-byte blocks, so 1 GiB of free disk shows as
		// 262144 free blocks.
		File sdcard = new File(System.getProperty("sdcard", "target/sdcard"));
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(sdcard.getAbsoluteFile(), (int) (sdcard.getTotalSpace() / 4096),
				(int) (sdcard.getFreeSpace() / 4096), (int) (sdcard.getUsableSpace() / 4096));
		// The provider is built and registered under its info, so content URIs with its
		// authorities reach it; the instance is kept for printRows at the end.
		DeviceProvider phone = Robolectric.buildContentProvider(DeviceProvider.class).create(DeviceProvider.info()).get();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(DeviceProvider.info());
		// Services are bound before any activity starts, so a bindService call from the launcher
		// finds its binder.
		bindServices(RuntimeEnvironment.getApplication());
		// Device rows are loaded before the first screen so that it sees them.
		if (System.getProperty("device") != null) {
			load(RuntimeEnvironment.getApplication(), new File(System.getProperty("device")));
		}

		// The three servers start on fixed ports before the launcher runs.
		StatisticsCollector.start(18802);
		UpdateServer.start(18803, new File(System.getProperty("version", "target/version.json")));
		AccountServer accounts = AccountServer.start(18804);

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class is resolved from the manifest through the MAIN/LAUNCHER intent rather
		// than named here.
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name;
		// The launcher is step 0, so its window goes to target/start-0.png.
		Activity activity = show(Class.forName(name), intent.setClassName(intent.getPackage(), name), 0);
		// The app key read from the account manager is registered with the account server as a
		// consumer.
		accounts.addConsumer(AccountManager.getInstance(activity).getAppKey(activity), "YOUR_APP_ID");
		String clicks = System.getProperty("click", "");
		int step = 1;
		// An empty click property yields no steps, whereas splitting an empty string would give
		// one empty id.
		for (String id : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
			if (id.contains("@")) {
				// For "id@N", the list's child at N minus the first visible position is passed as
				// the clicked view, and that view is null when row N is not laid out; the item id
				// comes from the adapter.
				AdapterView<?> list = (AdapterView<?>) find(activity, id.substring(0, id.indexOf('@')));
				int row = Integer.parseInt(id.substring(id.indexOf('@') + 1));
				list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
			} else if (!id.equals("wait")) {
				find(activity, id).performClick();
			}
			Intent next = null;
			// Waits for a started activity for up to 30 rounds (about 3 s) after a tap, or 600
			// rounds (about 60 s) for "wait"; each round idles the main looper and sleeps 100 ms
			// only while nothing has started.
			for (int i = 0; i < (id.equals("wait") ? 600 : 30) && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
				Thread.sleep(next == null ? 100 : 0);
			}
			// When nothing started, the showing dialog, or else the current window, is printed,
			// and the same activity stays the target of the next id.
			if (next == null) {
				Dialog dialog = ShadowDialog.getLatestDialog();
				print(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), "");
				continue;
			}
			// A started activity is built and shown and becomes the target of later ids, and its
			// step number names its PNG.
			activity = show(Class.forName(next.getComponent().getClassName()), next, step++);
		}
		printRows(phone);
	}

	/** Inserts the rows that the file lists through the content resolver; a malformed line is reported and skipped. */
	private static void load(Application app, File file) throws Exception {
		// Every line is counted, blank and comment lines included, so the reported number matches
		// the file.
		int number = 0;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			number++;
			String text = line.trim();
			if (text.isEmpty() || text.startsWith("#")) {
				continue;
			}
			String[] parts = text.split("\\s+(?=[A-Za-z_][A-Za-z0-9_]*=)");
			ContentValues values = new ContentValues();
			for (int i = 1; i < parts.length; i++) {
				String[] pair = parts[i].split("=", 2);
				// Every part after the first begins with a name and '=' because of the split
				// above, so pair always has two entries; each value is stored as a string.
				values.put(pair[0], pair[1]);
			}
			Uri uri = Uri.parse(parts[0]);
			// A line is reported and skipped when it has no pairs, when its first part is not a
			// content uri, or when its authority is not one of the provider's ';'-separated
			// authorities. It is also skipped when the insert returns null; the insert runs only
			// when the earlier checks pass.
			if (parts.length < 2 || !parts[0].matches("content://\\S+")
					|| !Arrays.asList(DeviceProvider.AUTHORITIES.split(";")).contains(uri.getAuthority())
					|| app.getContentResolver().insert(uri, values) == null) {
				System.out.println("(" + file + " line " + number + " is malformed, skipped: " + line + ")");
			}
		}
	}

	/** Each table of the device stand-in with its row count and rows. */
	private static void printRows(DeviceProvider phone) throws Exception {
		// The provider's private db field is read by reflection so that every table can be listed,
		// not only those reachable by uri.
		Field field = DeviceProvider.class.getDeclaredField("db");
		field.setAccessible(true);
		SQLiteDatabase db = (SQLiteDatabase) field.get(phone);
		System.out.println("== the phone's tables");
		// SQLite's and Android's bookkeeping tables are left out, and the table names come back
		// sorted.
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('sqlite_sequence', 'android_metadata') ORDER BY name", null);
		while (tables.moveToNext()) {
			Cursor rows = db.query(tables.getString(0), null, null, null, null, null, null);
			System.out.println(tables.getString(0) + ": " + rows.getCount() + " rows");
			while (rows.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < rows.getColumnCount(); i++) {
					// Null columns are omitted, and the others print as name=value.
					row.append(rows.isNull(i) ? "" : " " + rows.getColumnName(i) + "=" + rows.getString(i));
				}
				System.out.println("  " + row.toString().trim());
			}
			rows.close();
		}
		tables.close();
	}

	/** A view by id name ("name" in the app, "android:name" in the framework), in the open dialog first. */
	private static View find(Activity activity, String id) {
		// "android:button1" resolves button1 in the android package, while an id without ':' uses
		// the app's package; getIdentifier gives 0 for an unknown name.
		String[] parts = id.split(":");
		int res = activity.getResources().getIdentifier(parts[parts.length - 1], "id",
				parts.length > 1 ? parts[0] : activity.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog is searched first, and the activity only when the dialog lacks the id.
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(res) : null;
		return view != null ? view : activity.findViewById(res);
	}

	/** Binds each service of the manifest, as the system would. */
	private static void bindServices(Application app) throws Exception {
		// Each manifest service is created, and its onBind binder is registered for an intent
		// naming its class, so a bind to that component receives this binder.
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			@SuppressWarnings("unchecked")
			Service service = Robolectric.buildService((Class<Service>) Class.forName(info.name)).create().get();
			Intent intent = new Intent().setClassName(app, info.name);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
		}
	}

	/**
	 * Builds the activity and idles the looper, then prints its texts and saves its window as
	 * target/start-step.png. It also prints any showing dialog, and finally drains the intents the
	 * screen started during setup, which are printed but not followed.
	 */
	private Activity show(Class<?> type, Intent intent, int step) throws Exception {
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + type.getSimpleName());
		print(root, "");
		// The size is at least 1 by 1 because createBitmap rejects zero sizes, which a window that
		// was never laid out would have.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-" + step + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("(window: " + png + ")");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("(dialog on top:)");
			print(dialog.getWindow().getDecorView(), "");
		}
		// Draining the recorded intents here means the click loop only sees activities started by
		// its own taps.
		for (Intent top; (top = shadowOf(activity).getNextStartedActivity()) != null; ) {
			System.out.println("(opened on top: " + top + ")");
		}
		return activity;
	}

	private static void print(View view, String indent) {
		// A view that is GONE or INVISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are not printed, and each level of nesting adds two spaces of indent.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
