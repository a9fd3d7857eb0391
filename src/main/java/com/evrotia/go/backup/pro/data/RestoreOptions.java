package com.evrotia.go.backup.pro.data;

/**
 * 恢复选项
 * 
 * 
 */
public class RestoreOptions {

	/**
	 * 恢复选项是否可用
	 */
	public boolean enabled;

	/**
	 * 恢复选项是否被选中
	 */
	public boolean selected;

	/**
	 * 恢复类型
	 */
	public AppRestoreEntry.AppRestoreType restoreType = AppRestoreEntry.AppRestoreType.APP;

	/**
	 * 选择路径
	 */
	public String path;

}
