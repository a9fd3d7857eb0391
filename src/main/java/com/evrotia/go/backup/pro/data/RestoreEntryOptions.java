/*
 * Plain options object passed as the args of restore; the restore entries here cast it and read
 * path.
 */
package com.evrotia.go.backup.pro.data;

/**
 * Options handed to a restore entry: the backup folder to read from (ends with a separator),
 * whether it was selected and whether existing data is overwritten.
 */
public class RestoreEntryOptions {

	public String path;

	public boolean selected;

	public boolean overwrite;
}
