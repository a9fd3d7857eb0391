/*
 * Holds the content URI of a statistics content provider, parsed once when the class loads.
 */
package com.evrotia.go.backup.pro.statistics;

import android.net.Uri;
import android.provider.BaseColumns;

public class StatisticsContract implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://com.gau.go.launcherex.statistics.provider/data");
}
