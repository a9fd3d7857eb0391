/*
 * Holds one value and its hit count in package-private fields that callers in this package set
 * directly.
 */
package com.evrotia.go.backup.pro.mms.telephony;

/**
 * One cached value of BoundedCache and its hit count.
 */
class CacheEntry {
	Object value;
	int hits;
}
