package com.evrotia.go.backup.pro.selfdef.ui;

import android.view.View;

/**
 * Contract for PinnedHeaderListView: every adapter set on that list must implement it.
 */
public interface SectionAdapter {
    /**
     * Returns the header state for the first visible position: 0 for no
     * header, 1 for a header pinned at the top, 2 for a header pushed up by
     * the next section.
     */
    int getHeaderState(int surroundingPosition);

    /**
     * Binds the header view for the position, drawn with the given alpha.
     */
    void configureHeader(View header, int position, int alpha);
}
