package com.evrotia.go.backup.pro.selfdef.ui;

/**
 * Receives touches inside the spotlight's square bounds, in TutorialView coordinates.
 */
public interface SpotlightClickListener {
    /**
     * Called when the spotlight area is touched.
     */
    void onSpotlightClick(int x, int y);
}
