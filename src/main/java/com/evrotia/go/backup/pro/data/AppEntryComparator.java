/*
 * Raw Comparator base for sorting the app group, with an enum naming four sort orders.
 */
package com.evrotia.go.backup.pro.data;

import java.util.Comparator;

/**
 * Base of the comparators that sort the app group.
 */
public abstract class AppEntryComparator implements Comparator {

	public enum SORT_TYPE {
		SORT_BY_APP_NAME, SORT_BY_APP_SIZE, SORT_BY_APP_INSTALL_TIME, SORT_BY_APP_INSTALL_STATE
	}
}
