/*
 * Names a widget provider by package and class name; equal only when both sides have both names
 * and they match, so an incomplete provider equals nothing, itself included.
 */
package com.evrotia.go.backup.pro.appwidget;

class WidgetProvider {
	String packageName;
	String className;

	@Override
	public boolean equals(Object o) {
		if (o == null || o instanceof WidgetProvider == false) {
			return false;
		}
		WidgetProvider w = (WidgetProvider) o;
		return isValid() && w.isValid() && packageName.equals(w.packageName)
				&& className.equals(w.className);
	}

	public boolean isValid() {
		return packageName != null && className != null;
	}
}
