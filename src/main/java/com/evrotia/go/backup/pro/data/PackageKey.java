/*
 * Key whose identity is the package name alone; equals and hashCode both ignore path, label and
 * version, so two keys with null names are equal.
 */
package com.evrotia.go.backup.pro.data;

import android.text.TextUtils;

public class PackageKey {

	public String packageName;

	public String path;

	public String label;

	public String version;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PackageKey)) {
			return false;
		}

		return TextUtils.equals(packageName, ((PackageKey) o).packageName);
	}

	@Override
	public int hashCode() {
		return packageName != null ? packageName.hashCode() : 0;
	}
}
