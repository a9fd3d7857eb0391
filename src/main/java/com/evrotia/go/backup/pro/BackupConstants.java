/*
 * Declares an empty final class with no members or behaviour.
 */
package com.evrotia.go.backup.pro;

public final class BackupConstants {
}
