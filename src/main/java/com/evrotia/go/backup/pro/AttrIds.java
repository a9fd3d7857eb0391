/*
 * Exposes one shared, ordered array of three attribute resource ids.
 */
package com.evrotia.go.backup.pro;

public final class AttrIds {
    public static final int[] attrs = new int[] {
        R.attr.frameBackground, R.attr.outsideColor, R.attr.strokeColor
    };
}
