package com.evrotia.go.backup.pro.task;

import android.content.Context;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.FileKeys;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.MmsBackupEntry;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges MMS backups. Every source holding an MMS directory contributes one step, and the target
 * directory's MMS records are written to the database afterwards.
 */
public class MmsPlanner extends CompositeTask {
	private BackupDatabase database;
	private Context context = null;
	private File mmsDir = null;
	Map fileMap = null;
	List fileNames = null;
	static int counter = 1;
	
	public MmsPlanner(Context context, BackupRecord targetDir, BackupDatabase db,
			ProgressCallback callback) {
		super(targetDir, callback);
		this.context = context;
		this.database = db;
	}

	@Override
	protected MergeTask createStep(BackupRecord source) {
		return new FileBackupWorker(this, this.targetDir, source, this.callback);
	}

	@Override
	protected boolean accepts(BackupRecord source) {
		boolean ok = false;
		String mmsPath = source.getBackupDir() + MmsBackupEntry.mmsBackupDirName;
		File dir = new File(mmsPath);
		// Accepts any source whose MMS path is a listable directory, even an empty one.
		if (dir.isDirectory() && dir.list() != null) {
			ok = true;
		}
		return ok;
	}

	@Override
	protected void prepare() {
		// A cancelled run leaves the step counter where it stopped, so each run starts it again.
		counter = 1;
		if(this.fileNames == null) {
			this.fileNames = new ArrayList();
		}
		this.fileMap = this.scanMmsFiles();
		if(this.fileMap == null) {
			this.mmsDir = new File(this.targetDir.getBackupDir()
					+ MmsBackupEntry.mmsBackupDirName + "/");
			if (!this.mmsDir.exists()) {
				this.mmsDir.mkdir();
			}

			this.fileMap = new HashMap();
		}
	}

	@Override
	protected boolean combine(boolean[] steps) {
		boolean ok = true;
		if (steps != null) {
			int i;
			for (i = 0; i < steps.length; i++) {
				if (!steps[i]) {
					ok = false;
					break;
				}
			}
		}
		
		// The records are written also after a failed step, for the files that were copied.
		ok = this.writeMmsRecords() && ok;
		
		return ok;
	}

	private boolean writeMmsRecords() {
		boolean ok = false;
		if(this.targetDir != null) {
			String mmsPath = this.targetDir.getBackupDir() + MmsBackupEntry.mmsBackupDirName;
			// write mms records
			ok = MmsBackupEntry.writeMmsRecords(this.database, mmsPath);
		}
		return ok;
	}

	@Override
	public String getTitle(Context context) {
		return (context != null) ? context.getString(R.string.mms) : super.getTitle(context);
	}

	/**
	 * Maps key to file for the target MMS directory. Returns null when the directory is missing or
	 * empty. For duplicate keys the later file wins in the map, and the key is added to fileNames
	 * once, so that both keep the same size.
	 */
	private Map scanMmsFiles() {
		Map map = null;
		String actualTargetDir = this.targetDir.getBackupDir() + MmsBackupEntry.mmsBackupDirName;
		File dirFile = new File(actualTargetDir);
		if (dirFile.exists()) {
			File[] files = dirFile.listFiles();
			int len = files.length;
			if (dirFile.isDirectory() && len != 0) {
				map = new HashMap();
				String key = null;
				for (int i = 0; i < len; i++) {
					key = FileKeys.keyOf(files[i]);
					if (map.put(key, files[i]) == null) {
						this.fileNames.add(key);
					}
				}
			}
		}
		return map;
	}
}
