/*
 * Plain record of an installed package's name and display label, filled by queryInstalledApps.
 */
package com.evrotia.go.account.data;

public class InstalledApp {
	public String packageName;

	public String label;
}
