/*
 * Names a widget host by package and id; equal only when both hosts are valid and match, so an
 * invalid host equals nothing, not even itself.
 */
package com.evrotia.go.backup.pro.appwidget;

class WidgetHost {
	String packageName;
	int id;

	@Override
	public boolean equals(Object o) {
		if (o == null || o instanceof WidgetHost == false) {
			return false;
		}
		WidgetHost host = (WidgetHost) o;
		return isValid() && host.isValid() && packageName.equals(host.packageName)
				&& host.id == id;
	}

	public boolean isValid() {
		return packageName != null && id != -1;
	}
}
