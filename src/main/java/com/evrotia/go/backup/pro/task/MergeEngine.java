/*
 * Runs a smart merge as a ThreadedTask. onStart() picks or creates the merged backup, gathers
 * every other backup as a source, copies the merged backup's database to a temporary file and
 * builds one task per kind of data. doWork() takes the tasks one at a time. Each task reports back
 * through this object's ProgressCallback methods, where onEntryDone() stores a result and calls
 * requestRun() for the next task. release() writes a header row, copies the temporary database
 * back and reloads the merged backup before reporting to the listener. Progress is scaled so that
 * the weights of all tasks add up to 100.
 */
package com.evrotia.go.backup.pro.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evrotia.go.backup.pro.GoBackupApplication;
import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.BackupItem;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.ResultBean;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.RootShell;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.model.ThreadedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class MergeEngine extends ThreadedTask implements ProgressCallback {
    private Context context;
    /**
     * The merged backup that receives the data, and null when none could be chosen or it was empty
     * after the merge.
     */
    private BackupRecord backupDir;
    private ProgressCallback listener;
    /**
     * Source backups: every regular backup, plus any merged backup outside the backup root.
     */
    private List extraDirs;
    private List tasks;
    /**
     * Failures come first, in the order they arrived. Successes and cancellations follow.
     */
    private List results;
    /**
     * Percent of overall progress per unit of task weight.
     */
    private float stepWeight;
    /**
     * Percent reached by the tasks already finished.
     */
    private float progress;
    private MergeTask currentTask;
    /**
     * Position where the next failure is inserted in results.
     */
    private int resultIndex;
    private BackupDatabase database;
    private static String TAG = "MergeEngine";
    private BackupManager backupManager;
    
	public MergeEngine(Context context, ProgressCallback listener) {
		super(TAG + "0");
		// The context is needed for paths, strings and the package manager, so it is checked
		// first.
		if(context == null) {
			throw new IllegalArgumentException("MergeEngine invalid args");
		}
		
        this.context = context;
        this.listener = listener;
        this.backupManager = BackupManager.getInstance();
        this.extraDirs = new ArrayList();
	}

	@Override
	protected void onStart() {
		if(listener != null) {
			listener.onUpdate(null, null);
		}
		this.prepareBackup();
	}
	
	@Override
	protected void release(boolean success) {
		if(this.database == null) {
			// Without a target or its temporary database no task ran, so the merge failed.
			if(this.listener != null) {
				this.listener.onEntryDone(false, null, new ResultBean[0]);
			}
			this.cleanupTemp();
			super.release(false);
			return;
		}
		// After a failed or paused run, each task still queued is recorded as cancelled.
		if(!success) {
			this.drainTasks();
		}
		
		// The temporary database is copied back only if the header row was written, else the merge
		// failed. It is closed before the copy.
		if(this.insertHeaderRecord()) {
			this.closeTempDb();
			File src = new File(AppUtils.getTempPath(this.context, "mergine_temp.db"));
			// The copy is on the left of &&, so the merged data is copied back even when success
			// is already false.
			success = AppUtils.copyFile(src.getPath(), 
					this.backupDir.getBackupDir() + BackupDatabase.getDatabaseFileName()) && success;
		} else {
			success = false;
		}
		// Overall success also needs every task result to be a success.
		if(success) {
			for(ResultBean result : (List<ResultBean>)this.results) {
				if(!result.success) {
					success = false;
					break;
				}
			}
		}
		// The record is cleared, dropped from the BackupManager and read again from disk, so the
		// listener sees the merged contents.
		this.backupDir.clearEntries();
		BackupManager.getInstance().removeBackup(this.backupDir);
		this.backupDir = new BackupRecord(this.context, this.backupDir.getBackupDir());
		
		// A merged backup that holds nothing is deleted, and the listener then receives null.
		if(this.backupDir.isEmpty()) {
			this.backupDir.delete();
			this.backupDir = null;
		}
		
		if(this.listener != null) {
			this.listener.onEntryDone(success, this.backupDir, this.toResultArray());
		}
		
		this.cleanupTemp();
		super.release(success);
	}
	
	/**
	 * Writes the mimetype 9 header row: app version code and name (left out if the package lookup
	 * fails), OS release, database version, current time, and the size of the backup directory
	 * plus the app's own database file. Existing mimetype 9 rows are updated, and a row is
	 * inserted only if none matched.
	 */
	private boolean insertHeaderRecord() {
		boolean ok = false;
		final ContentValues values = new ContentValues();
		values.put("mimetype", 9);
		
    	PackageManager pm = this.context.getPackageManager();
    	PackageInfo pInfo = null;
    	try
    	{
    		pInfo = pm.getPackageInfo(this.context.getPackageName(), 0);
    		values.put("date1", pInfo.versionCode);
        	values.put("date2", pInfo.versionName);
    	} catch (PackageManager.NameNotFoundException e)
    	{
    		e.printStackTrace();
    	}

		values.put("date3", Build.VERSION.RELEASE);
    	
    	values.put("data4", BackupDatabase.getDatabaseVersion());
    	
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(System.currentTimeMillis());
    	values.put("date5", cal.getTimeInMillis());
    	
    
    	// put backup dir size
    	File file = new File(this.backupDir.getBackupDir());
    	if(file.exists()) {
    		long size = AppUtils.getFileSize(file.getAbsolutePath());
    		File dbFile = context.getDatabasePath(BackupDatabase.getDatabaseFileName());
    		if(dbFile != null) {
    			size += dbFile.length();
    		}
    		values.put("date9", size);
    	}
		
		// True when at least one row was updated.
		ok = 0 != this.database.update("data", values, 
				"mimetype=9", null);
		if(!ok) {
			ok = this.database.insert("data", values);
		}
		return ok;
	}
	
	/**
	 * Copies the merged backup's database file to the temporary path and opens a BackupDatabase
	 * under the same file name. If the copy fails, database stays null and release() takes its
	 * failure branch.
	 */
	private boolean prepareTempDb() {
		boolean success = true;
		String src = new File(this.backupDir.getBackupDir(), BackupDatabase.getDatabaseFileName())
				.getAbsolutePath();
		final String temp = AppUtils.getTempPath(context, "mergine_temp.db");
		if(!AppUtils.copyFile(src, temp)) {
			success = false;
		} else {
				this.database = new BackupDatabase(context, "mergine_temp.db", 
						BackupDatabase.getDatabaseVersion());
		}
		return success;
	}
	
	private void closeTempDb() {
		if(this.database != null) {
			this.database.close();
			this.database = null;
		}
	}
	
	private void cleanupTemp() {
		// Closed before the file is deleted.
		this.closeTempDb();
		final File temp = new File(AppUtils.getTempPath(this.context, "mergine_temp.db"));
		if(temp.exists()) {
			temp.delete();
		}
	}
	
	@Override
	protected boolean canRun() {
		// True while tasks remain. An empty or missing list ends the run.
		return (tasks != null && tasks.size() > 0);
	}

	@Override
	protected void doWork() {
		// The task is removed before it runs, so drainTasks() does not count it again.
		this.currentTask = (MergeTask)tasks.remove(0);
		if(this.listener != null) {
			this.listener.onEntryUpdate((int)this.progress, this.currentTask, null, null);
		}
		
		if(this.currentTask != null) {
			// The return value is not used here. The outcome is recorded when the task calls
			// onEntryDone.
			this.currentTask.execute();
		}
	}

	@Override
	protected void requestRun() {
		if(this.currentTask != null) {
			// Adds the full share of the task that just finished. With weights 2, 2 and 1,
			// stepWeight is 20, so progress is 40 after the first task.
			this.progress += this.currentTask.getWeight() * stepWeight;
		}
		if(this.listener != null) {
			this.listener.onEntryUpdate((int)this.progress, this.currentTask, null, null);
		}
		super.requestRun();
	}

	@Override
	public String getName() {
		String title = (this.currentTask != null) 
				? this.currentTask.getTitle(this.context) : "";
		return this.context.getString(R.string.msg_merging, title, "");
	}
	
	@Override
	public synchronized void pause() {
		super.pause();
		if(this.currentTask != null) {
			this.currentTask.cancel();
		}
	}
	
	/**
	 * With no merged backup, one named "smart_merged_backup" is created under the backup root.
	 * With one, that one is used. With several, the last whose path starts with the root is the
	 * target and the rest become sources. If none lies under the root, no target is set and
	 * nothing runs.
	 */
	private void prepareBackup() {
		List dirs = this.backupManager.getMergedBackups();
		final String root = AppUtils.getBackupRootPath();
		
		if (AppUtils.isEmpty(dirs)) {
			// no merged backups, create one
			final File rootDir = BackupManager.getBackupDir(root);
			File dir = new File(rootDir, "smart_merged_backup");
			this.backupDir = BackupManager.createBackup(this.context, dir.getAbsolutePath());
		} else if(dirs != null) {
			if(dirs.size() == 1) {
				// only one merged folder, accept it
				this.backupDir = (BackupRecord) dirs.get(0);
			} else {
				BackupRecord record;
				
				for (BackupItem item : (List<BackupItem>)dirs) {
					record = (BackupRecord) item;
					String path = record.getBackupDir();
					if(path != null && path.startsWith(root)) {
						this.backupDir = record;
					} else {
						this.extraDirs.add(record);
					}
				}
			}
		}
		
		if(this.backupDir == null) {
			this.extraDirs.clear();
		} else {
			List sources = this.backupManager.getBackups();
			if(sources != null) {
				BackupRecord record;
				for(BackupItem item : (List<BackupItem>)sources) {
					record = (BackupRecord)item;
					// Entries are loaded only for records whose isRestored() is false. All records
					// become sources either way.
					if(!record.isRestored()) {
						record.loadAllEntries(this.context);
					}
					this.extraDirs.add(record);
				}
			}
			
			// The temporary database must be open before createTasks, because every task receives
			// it. Without it no tasks are created, so canRun() stays false.
			if(!this.prepareTempDb()) {
				return;
			}
			// The application's RootShell is asked to ensure root before the tasks are built.
			RootShell rootShell = GoBackupApplication.getRootShellFrom(this.context);
			rootShell.ensureRoot(this.context);
			this.createTasks();
			this.progress = 0;
			this.computeWeights();
		}
	}
    
    /**
     * Builds the nine tasks in a fixed order and offers every source to every task through
     * addEntry, with each task cast to CompositeTask. Tasks that took no source are then dropped,
     * so they neither run nor count in the weights.
     */
    private void createTasks() {
        ContactsBackupTask contactsTask = new ContactsBackupTask(this.context, this.backupDir, 
        		this.database, this);
        UserDictionaryBackupCategory dictionaryTask = new UserDictionaryBackupCategory(this.context, 
        		this.backupDir, this.database, this);
        SmsBackupCategory smsTask = new SmsBackupCategory(this.backupDir, this.database, this);
        MmsPlanner mmsTask = new MmsPlanner(this.context, this.backupDir, 
        		this.database, this);
        CallLogBackupTask callLogTask = new CallLogBackupTask(this.backupDir, this.database, 
        		this);
        AppBackupTask appTask = new AppBackupTask(this.backupDir, this, database);
        HeartDbPlanner launcherDbTask = new HeartDbPlanner(this.backupDir, database, this);
        WifiBackupCategory wifiTask = new WifiBackupCategory(this.backupDir, database, this);
        LayoutPlanner layoutTask = new LayoutPlanner(this.backupDir, this, database);
        
        if(this.tasks == null) {
        	this.tasks = new ArrayList();
        }
        this.tasks.add(contactsTask);
        this.tasks.add(dictionaryTask);
        this.tasks.add(smsTask);
        this.tasks.add(mmsTask);
        this.tasks.add(callLogTask);
        this.tasks.add(appTask);
        this.tasks.add(launcherDbTask);
        this.tasks.add(wifiTask);
        this.tasks.add(layoutTask);
        
        for(BackupRecord entry : (List<BackupRecord>)this.extraDirs) {
        	for(MergeTask task : (List<MergeTask>)this.tasks) {
            	((CompositeTask)task).addEntry(entry);
            }
        }
        for(Iterator it = this.tasks.iterator(); it.hasNext();) {
			MergeTask task = (MergeTask)it.next();
			if(task instanceof CompositeTask && ((CompositeTask)task).isEmpty()) {
				it.remove();
			}
		}
        this.results = new ArrayList(this.tasks.size());
        this.resultIndex = 0;
	}
	
	/**
	 * Three tasks of weight 2, 2 and 1 give a total of 5 and a stepWeight of 100 / 5 = 20. With no
	 * tasks, or a total of zero, stepWeight is 1.
	 */
	private void computeWeights() {
		if(this.tasks != null && this.tasks.size() > 0) {
			int total = 0;
			for(MergeTask task : (List<MergeTask>)this.tasks) {
				total += task.getWeight();
			}
			this.stepWeight = (total > 0) ? 100f / total : 1f;
		} else {
			this.stepWeight = 1f;
		}
	}
	
	public void onUpdate(Object progress, Object data) {
	}
	/**
	 * Scales a task's own progress into its share of the total. A percent of 0.5 for a task of
	 * weight 2, with stepWeight 20 and 40 already done, gives 60. The argument must be a Float.
	 */
	public void onEntryUpdate(Object percent, Object task, Object message, Object data) {
		if(this.listener != null) {
			final int value = 
					(int) ((Float)percent * this.currentTask.getWeight() * stepWeight + this.progress);  
			this.listener.onEntryUpdate(value, 
					this.currentTask, null, null);
		}
	}

	/**
	 * A result counts as cancelled only when the reporting task is the current one and its flag is
	 * set. If two failures arrive between successes, they land at positions 0 and 1, ahead of
	 * every success.
	 */
	public void onEntryDone(boolean success, Object task, Object result) {
		boolean isCancelled = false;
		ResultBean taskResult = null;
		if(task == this.currentTask && this.currentTask.isCancelled()) {
			taskResult = this.buildResult(success, true, (MergeTask)task);
			isCancelled = true;
		} else {
			taskResult = this.buildResult(success, false, (MergeTask)task);
		}
		
		if(!success && !isCancelled) {
			this.results.add(this.resultIndex++, taskResult);
		} else {
			this.results.add(taskResult);
		}
		
		this.requestRun();
	}
	
	/**
	 * A message is set only for failures and cancellations. A success keeps the message ResultBean
	 * was created with.
	 */
	private ResultBean buildResult(boolean success, boolean cancelled, MergeTask task) {
		final ResultBean result = new ResultBean();
		result.success = success;
		result.description = task.getTitle(this.context);
		if(!success && !cancelled) {
			result.message = this.context.getString(R.string.msg_result_unknown_error);
		} else if(cancelled) {
			result.message = this.context.getString(R.string.msg_result_canceled);
		}
		
		return result;
	}
	
	private void drainTasks() {
		while(this.tasks.size() > 0) {
			final MergeTask task = (MergeTask)this.tasks.remove(0);
			this.results.add(this.buildResult(false, true, task));
		}
	}
	
	/**
	 * Fills an array of exactly the list's size in result order.
	 */
	private ResultBean[] toResultArray() {
		return (ResultBean[])this.results.toArray(new ResultBean[this.results.size()]);
	}
}
