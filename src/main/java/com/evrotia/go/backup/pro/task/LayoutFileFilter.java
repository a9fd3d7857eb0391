/*
 * Accepts files whose names end with ".LAUNCHER_DATA", for LayoutPlanner's listing of the layouts
 * in a backup directory.
 */
package com.evrotia.go.backup.pro.task;

import java.io.File;
import java.io.FileFilter;

class LayoutFileFilter implements FileFilter
{
	final LayoutPlanner owner;
	
	LayoutFileFilter(LayoutPlanner owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean accept(File pathname) {
		String name = pathname.getName();
		return name.endsWith(".LAUNCHER_DATA");
	}
}
