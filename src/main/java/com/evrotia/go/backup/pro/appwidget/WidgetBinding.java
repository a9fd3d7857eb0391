/*
 * Ties a widget id to its host and provider; equality compares the id only.
 */
package com.evrotia.go.backup.pro.appwidget;

class WidgetBinding {
	int id;
	WidgetHost host;
	WidgetProvider provider;

	@Override
	public boolean equals(Object o) {
		if (o == null || o instanceof WidgetBinding == false) {
			return false;
		}
		WidgetBinding wb = (WidgetBinding) o;
		return id == wb.id ? true : false;
	}
}
