/*
 * Holds a widget backup as three lists, hosts, providers and bindings, where bindings point into
 * the other two; all start empty.
 */
package com.evrotia.go.backup.pro.appwidget;

import java.util.ArrayList;

/**
 * widget备份数据
 * 
 */
public class WidgetBackup {
	ArrayList<WidgetHost> hosts;
	ArrayList<WidgetProvider> providers;
	ArrayList<WidgetBinding> bindings;

	public WidgetBackup() {
		hosts = new ArrayList<WidgetHost>();
		providers = new ArrayList<WidgetProvider>();
		bindings = new ArrayList<WidgetBinding>();
	}
}
