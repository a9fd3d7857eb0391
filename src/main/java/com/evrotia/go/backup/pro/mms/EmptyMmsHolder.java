/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evrotia.go.backup.pro.mms;

class EmptyMmsHolder {
}
