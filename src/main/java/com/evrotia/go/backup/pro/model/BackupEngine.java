/*
 * Backs up the selected entries of a BackupableRecord into a directory, starting one entry per
 * doWork step, and reports weighted progress to a listener. onStart resets the counters, computes
 * the weights, creates the directory and opens a working BackupDatabase. Each entry gets this
 * engine as its callback. When an entry reports onEntryDone, or fails synchronously, requestRun
 * adds that entry's share of progress and passes control back to ThreadedTask. release writes one
 * metadata row, copies the database file into the backup directory, reports per-entry results and
 * then deletes the working database.
 */
package com.evrotia.go.backup.pro.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.AppBackupEntry;
import com.evrotia.go.backup.pro.data.AppBackupOptions;
import com.evrotia.go.backup.pro.data.BackupEntryOptions;
import com.evrotia.go.backup.pro.data.ContactsBackupEntry;
import com.evrotia.go.backup.pro.data.BackupableRecord;
import com.evrotia.go.backup.pro.data.BaseBackupEntry;
import com.evrotia.go.backup.pro.data.BaseBackupEntry.BackupState;
import com.evrotia.go.backup.pro.data.UserDictionaryBackupEntry;
import com.evrotia.go.backup.pro.data.SmsBackupEntry;
import com.evrotia.go.backup.pro.data.LauncherBackupEntry;
import com.evrotia.go.backup.pro.data.CallHistoryBackupEntry;
import com.evrotia.go.backup.pro.data.MmsBackupEntry;
import com.evrotia.go.backup.pro.data.MultiAppBackupEntry;
import com.evrotia.go.backup.pro.data.ResultBean;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Runs the entries of a BackupableRecord one at a time on a ThreadedTask and reports overall progress
 * on a 0..100 scale, where each entry's share comes from its weight.
 */
public class BackupEngine extends ThreadedTask implements ProgressCallback {

	private Context context;
	
	// the source for backup
	private BackupableRecord source;
	
	// the entries in the record
	private List entries;
	
	// the destination of this backup
	private String backupDir;
	private AppBackupOptions options;

	// the current entry backing up
	private BaseBackupEntry currentEntry;
	/**
	 * entryCount is fixed in prepare. currentIndex starts at -1 and holds the index of the last
	 * entry taken by nextEntry.
	 */
	private int entryCount;
	private int currentIndex;
	/**
	 * Counts successful entries only. release compares it with entryCount to decide allSuccessful.
	 */
	private int processedCount;
	private int appCount, otherCount;
	private ProgressCallback listener;
	private BackupDatabase database;

	/**
	 * progress is the percentage earned by finished entries. progressScale turns weight units into
	 * percent, so the weights of all entries add up to 100.
	 */
	private float progress;
	private float progressScale;
	
	/**
	 * Throws IllegalArgumentException for a null context or options. source is read for the thread
	 * name before that check, so it must not be null either.
	 */
	public BackupEngine(Context context, BackupableRecord source, AppBackupOptions options, ProgressCallback listener) {
		super("BackupEngine" + source.getId());
		
		if(context == null || options == null)
			throw new IllegalArgumentException("BackupEngine invalid argument");
		
		this.context = context;
		this.source = source;
		this.options = options;
		// Later file names are appended straight onto this normalized path, as in
		// copyDatabaseToBackup.
		this.backupDir = AppUtils.normalizePath(this.options.backupPath);
		this.listener = listener;
	}

	@Override
	protected void onStart() {
		// Create all parameters for backing up
		prepare();
		
		// Called once after prepare, with no payload, before any entry runs.
		if(listener != null)
			listener.onUpdate(null, null);
	}
	
	/**
	 * The steps must run in this order. The metadata row needs the database open, the file copy
	 * needs it closed, and cleanAll deletes the working database only after it has been copied and
	 * the results reported.
	 */
	@Override
	protected void release(final boolean completed) {
		// mark the entries that have not run yet as canceled
		if(!completed) {
			// Marks every entry not yet taken as BACKUP_CANCELED, so buildResults reports it as
			// canceled. Doing this moves currentIndex to the end.
			cancelRemaining();
		}

		// write the data to database before copying database.
		writeMetadata();
		
		// close the database opened
		closeDatabase();
		
		// copy database to backup path
		copyDatabaseToBackup();			
		
		// alert the results to listener
		if(listener != null) {
			// True only when every selected entry succeeded. With no entries both counts are 0, so
			// it is also true.
			boolean allSuccessful = entryCount == processedCount;
			listener.onEntryDone(allSuccessful, buildResults(), null);
		}
		
		// Clean, delete database
		cleanAll();
		
		super.release(completed);
	}

	@Override
	protected boolean canRun() {
		// False at once when no entries were selected, and false after the last entry has been
		// taken.
		return hasMoreEntry();
	}
	
	@Override
	protected void doWork() {
		// Starts at most one entry per step.
		backupNextEntry();
	}
	
	@Override
	protected void requestRun() {
		// Adds the whole share of the current entry whether it succeeded or failed. Example:
		// contacts (20), SMS (30) and two apps (10 each) total 70, so the scale is 100/70 ≈
		// 1.4286. Finishing contacts moves progress from 0 to about 28.57, which is sent as 28.
		this.progress += getEntryWeight(currentEntry) * progressScale;
		
		if(listener != null)
			listener.onEntryUpdate((int) this.progress, currentEntry, null, null);
		
		super.requestRun();
	}	
	
	@Override
	public String getName() {
		// Before the first entry starts, an empty description is used.
		return context.getString(R.string.msg_backing_up, 
				currentEntry != null ? currentEntry.getDescription() : "",
				"");
	}
	
	@Override
	public void onUpdate(final Object p1, final Object p2) {
		// currently not implemented.
	}
	
	@Override
	public void onEntryUpdate(final Object p1, final Object p2, final Object p3, final Object p4) {
		// p1 must be a Float giving the fraction of the entry's work done. The value reported is
		// the earned progress plus that fraction of this entry's share, for example 28.57 + 30 ×
		// 1.4286 × 0.5 ≈ 50. Updates without a BaseBackupEntry are dropped.
		if(listener != null && p2 instanceof BaseBackupEntry) {
			final float fProgress = (Float)p1;
			final BaseBackupEntry entry = (BaseBackupEntry)p2;
			
			final int progress = (int) (this.progress + getEntryWeight(entry) * progressScale * fProgress);			
			listener.onEntryUpdate(progress, entry, null, null);
		}
	}
	
	@Override
	public void onEntryDone(boolean success, Object entry, Object confirm) {
		if(success) {
			// Only successes are counted. appCount and otherCount end up in the metadata row, and
			// a null entry counts toward neither.
			++processedCount;
			// increment the count of apps and other entries
			if(entry instanceof AppBackupEntry)
				++appCount;
			else if(entry != null)
				++otherCount;
		}

		// make sure next entry runs
		requestRun();
	}
	
	/**
	 * Resets every counter so the state reflects only this run. entryCount becomes 0 when the
	 * record returns no entry list.
	 */
	private void prepare() {
		this.entries = this.source.getSelectedEntries();
		this.entryCount = entries == null ? 0 : this.entries.size();
		this.processedCount = 0;
		
		this.appCount = 0;
		this.otherCount = 0;
		
		this.currentIndex = -1;
		this.currentEntry = null;
		
		this.progress = 0.0f;
		
		// Needs entries to be set first, because the scale is derived from them.
		computeWeights();
		
		// create backup path
		ensureBackupDir();
		
		// create the database for backing up.
		openDatabase();
	}
	
	private void ensureBackupDir() {
		File dir = new File(backupDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}		
	}

	private void openDatabase() {
		// The working database lives in the app's database directory under BackupDatabase's file
		// name. copyDatabaseToBackup later copies that file, and cleanAll deletes it.
		database = new BackupDatabase(context, 
				BackupDatabase.getDatabaseFileName(),
				BackupDatabase.getDatabaseVersion());
		
		database.open();
	}
	
	private void cancelRemaining() {
		BaseBackupEntry entry = null;
		while((entry = nextEntry()) != null) {
			entry.setState(BackupState.BACKUP_CANCELED);
		}
	}

	private boolean hasMoreEntry() {
		// currentIndex + 1 is the index that nextEntry will return next.
		return entries != null 
				&& entries.size() > 0
				&& this.currentIndex + 1 < entryCount;
	}
	
	private BaseBackupEntry nextEntry() {
		if(!hasMoreEntry())
			return null;
		
		// The pre-increment makes each call consume one entry. backupNextEntry and cancelRemaining
		// share this cursor.
		return (BaseBackupEntry) this.entries.get(++this.currentIndex);
	}
	
	private void backupNextEntry() {
		BaseBackupEntry entry = nextEntry();
		if (entry != null) {
			this.currentEntry = entry;
			
			// The weight term is multiplied by 0, so the start-of-entry report equals the progress
			// of the entries before it.
			final int progress = (int) (this.progress
					+ getEntryWeight(this.currentEntry) * progressScale
					* 0f);
			
			if (listener != null)
				listener.onEntryUpdate(progress, this.currentEntry, null, null);			
			
			boolean result;
			
			// Only app entries get AppBackupOptions, which also carries backupType. Every other
			// entry gets a plain BackupEntryOptions.
			if (entry instanceof AppBackupEntry) {
				AppBackupOptions eo = new AppBackupOptions();
				eo.database = this.database;
				eo.backupPath = backupDir;
				eo.useRoot = this.options.useRoot;
				eo.backupType = this.options.backupType;
				
				result = entry.backup(context, eo, this);
			} else {
				BackupEntryOptions eo = new BackupEntryOptions();
				eo.database = this.database;
				eo.backupPath = backupDir;
				eo.useRoot = this.options.useRoot;
				
				result = entry.backup(context, eo, this);
			}
			
			// Change currentEntry with result, make sure to run next entry if 
			// failed to backup current entry.
			if(!result) {
				// A false return counts as a failure: the entry is marked with an error and
				// requestRun is called directly so the run moves on. processedCount is not
				// incremented.
				this.currentEntry.setState(BackupState.BACKUP_ERROR_OCCURRED);
				requestRun();
			}
		}		
	}
	
	/**
	 * Unknown entry types weigh 0 and never move progress. With no entries, or a total weight of
	 * 0, the scale falls back to 1.
	 */
	private void computeWeights() {
		if(entries == null || entries.size() <= 0) {
			this.progressScale = 1.f;
			return;
		}
		
		int count = 0;
		for(Object obj : entries) {
			count += getEntryWeight((BaseBackupEntry)obj);
		}
		
		this.progressScale = count > 0 ? 100.f / count : 1.f;
	}
	
	private int getEntryWeight(BaseBackupEntry entry) {
		// Fixed relative weights: SMS 30, contacts 20, app and MMS 10, and launcher, call history,
		// multi-app and user dictionary 5. The first matching instanceof test decides the weight.
		if(entry instanceof ContactsBackupEntry)
			return 20;
		if(entry instanceof SmsBackupEntry) 
			return 30;
		if(entry instanceof AppBackupEntry)
			return 10;
		
		if(entry instanceof LauncherBackupEntry
				|| entry instanceof CallHistoryBackupEntry
				|| entry instanceof MultiAppBackupEntry
				|| entry instanceof UserDictionaryBackupEntry)
			return 5;
		
		if(entry instanceof MmsBackupEntry)
			return 10;
		
		return 0;
	}
		
	private void closeDatabase() {
		if(database != null) {
			// Setting the field to null turns the second close inside cleanAll into a no-op.
			database.close();
			database = null;
		}		
	}
	
	private boolean copyDatabaseToBackup() {
		final String src = context.getDatabasePath(BackupDatabase.getDatabaseFileName()).getPath();
		final String dst = backupDir + BackupDatabase.getDatabaseFileName();
		
		return AppUtils.copyFile(src, dst);
	}
	
	/**
	 * Inserts one row into the data table of the working database. The row holds the app version,
	 * OS release, database version, backup time, root flag, success counts and total size. When
	 * the package lookup fails, the two version values are left out.
	 */
	private boolean writeMetadata() {
		ContentValues cvs = new ContentValues();
		cvs.put("mimetype", 9);
		
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			cvs.put("date1", info.versionCode);
			cvs.put("date2", info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		cvs.put("date3", Build.VERSION.RELEASE);
		cvs.put("data4", BackupDatabase.getDatabaseVersion());
		
		// Uses the record's own date if it has one, otherwise the current time. The round trip
		// through Calendar gives the same milliseconds as date.getTime().
		Date date = this.source.getDate() == null ? new Date() : this.source.getDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);		

		cvs.put("date5", calendar.getTimeInMillis());
		cvs.put("date6", this.options.useRoot);
		
		cvs.put("date7", this.appCount);
		cvs.put("date8", this.otherCount);
		
		// The size is measured before the database is copied in, so the working database file is
		// added by hand. date9 is left out if the directory does not exist.
		File file = new File(this.backupDir);
		if(file.exists()) {
			long totalSize = AppUtils.getDirectorySize(file.getAbsolutePath());

			// add Database to count
			file = context.getDatabasePath(BackupDatabase.getDatabaseFileName());
			if(file != null) {
				totalSize += file.length();
			}
			cvs.put("date9", totalSize);
		}
		
		return database.insert("data", cvs);
	}
	
	private void cleanAll() {
		closeDatabase();
		// The copy in backupDir is kept; only the database in app storage is deleted.
		context.deleteDatabase(BackupDatabase.getDatabaseFileName());
	}
	
	/**
	 * Returns null for no entries. Entries in BACKUP_ERROR_OCCURRED move to the front in their
	 * original order, and all others follow in order. For example, states OK, ERROR, CANCELED,
	 * ERROR give ERROR, ERROR, OK, CANCELED.
	 */
	private ResultBean[] buildResults() {
		if(AppUtils.isEmpty(entries))
			return null;
		
		int count = entries.size();
		List<ResultBean> list = new ArrayList<ResultBean>(entries.size());
		int offset = 0;
		for(int i=0; i < count; ++i) {
			final BaseBackupEntry entry = (BaseBackupEntry)entries.get(i);
			final BackupState state = entry.getState();
			ResultBean bean = new ResultBean();
			bean.success = state == BackupState.BACKUP_SUCCESSFUL;
			bean.description = entry.getDescription();
			
			if(state == BackupState.BACKUP_CANCELED) {
				// Only canceled and failed entries get a message; all other states leave it unset.
				bean.message = context.getString(R.string.msg_result_canceled);
			} else if(state == BackupState.BACKUP_ERROR_OCCURRED) {
				if(entry instanceof ContactsBackupEntry) {
					bean.message = context.getString(R.string.msg_result_handle_contacts_failed);
				} else if(entry instanceof SmsBackupEntry) {
					bean.message = context.getString(R.string.msg_result_handle_sms_failed);
				} else if(entry instanceof CallHistoryBackupEntry) {
					bean.message = context.getString(R.string.msg_result_handle_call_log_failed);
				} else if(entry instanceof MmsBackupEntry) {
					bean.message = context.getString(R.string.msg_result_handle_mms_failed);
				} else {
					bean.message = context.getString(R.string.msg_result_unknown_error);
				}
				list.add(offset++, bean);
				continue;
			}
			list.add(i, bean);
		}
		return list.toArray(new ResultBean[list.size()]);
	}
}
