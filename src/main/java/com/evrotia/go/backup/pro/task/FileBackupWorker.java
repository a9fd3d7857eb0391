/*
 * Gathers the files in each source backup's MMS folder into maps shared on the owning MmsPlanner.
 * Once the static MmsPlanner.counter shows that the last step has run, it copies every gathered
 * file into the target's MMS folder. A file is added only when its key is not yet in
 * owner.fileMap, so the first file seen for a key is the one copied.
 */
package com.evrotia.go.backup.pro.task;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.MmsBackupEntry;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.appwidget.FileKeys;

import java.io.File;

class FileBackupWorker extends MergeTask {
	final MmsPlanner owner;

	public FileBackupWorker(MmsPlanner owner, BackupRecord target,
			BackupRecord source, ProgressCallback callback) {
		super(target, source, callback);
		this.owner = owner;
	}

	@Override
	public boolean execute() {
		// A missing target fails the step without counting it in MmsPlanner.counter.
		return targetDir != null ? this.copyFilesToCache() : false;
	}

	@Override
	public int getWeight() {
		return 10;
	}

	private boolean copyFilesToCache() {
		boolean result = false;
		if (sourceDir == null || owner.subTasks == null)
			return result; 		
		// 计算取得大致的剩余tast的数量
		int taskCount = owner.subTasks.size();
		
		String srcPath = sourceDir.getBackupDir() + MmsBackupEntry.mmsBackupDirName;

		// 存储图片的文件夹是否存在
		File path = new File(srcPath);
		// A missing folder adds no files and fails this step, but the step still counts below, so
		// the last step copies what the others found.
		result = path.exists();
		// 遍历文件夹，取得所有文件
		File[] files = result ? path.listFiles() : new File[0];
		String key = null;

		for (File file : files) {
			key = FileKeys.getKey(file);
			if (owner.fileMap.get(key) == null) {
				owner.fileMap.put(key, file);
				owner.fileNames.add(key);
			}
		}

		String targetPath = "";

		// 生成输出路径
		if (MmsPlanner.counter == taskCount) {
			targetPath = targetDir.getBackupDir()
					+ MmsBackupEntry.mmsBackupDirName;

			// 输出文件夹是否存在，不存在直接返回
			File targetFolder = new File(targetPath);
			if (!targetFolder.exists())
				return false;

			// 输出文件
			int size = owner.fileMap.size();
			if (size == owner.fileNames.size()) {
				String fileName;
				File srcFile;
				File desFile;
				for (int i = 0; i < size; i++) {
					srcFile = (File) owner.fileMap
							.get(owner.fileNames.get(i));
					String filePath = srcFile.getAbsolutePath();
					fileName = srcFile.getName();
					desFile = new File(targetPath + "/" + fileName);
					String desPath = desFile.getAbsolutePath();
					// copyFile is called before the && so that every file is still copied after an
					// earlier failure; result ends false if any copy failed or if this step's
					// source folder was missing.
					result = AppUtils.copyFile(filePath, desPath) && result;
				}
				MmsPlanner.counter = 1;
				owner.fileMap.clear();
				return result;
			}
		}

		MmsPlanner.counter++;

		return result;
	}
}
