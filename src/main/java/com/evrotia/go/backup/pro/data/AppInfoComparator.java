/*
 * Sorts AppInfo objects by display name with the default-locale Collator, falling back to the
 * package name when no label is loaded; the name comparators reuse compareAppNames.
 */
package com.evrotia.go.backup.pro.data;

import java.text.Collator;
import java.util.Comparator;

public class AppInfoComparator implements Comparator {

	private final Collator collator = Collator.getInstance();

	@Override
	public int compare(Object object1, Object object2) {
		return compareAppNames((AppInfo) object1, (AppInfo) object2);
	}

	public int compareAppNames(AppInfo appInfo1, AppInfo appInfo2) {
		// A null label means loadLabel was not called or failed, so the package name stands in.
		String appName1 = appInfo1.appLabel == null ? appInfo1.packageName : appInfo1.appLabel;
		String appName2 = appInfo2.appLabel == null ? appInfo2.packageName : appInfo2.appLabel;
		return collator.compare(appName1, appName2);
	}
}
