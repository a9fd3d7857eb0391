/*
 * Extends ListView to draw a floating section header over the top of the list. The view registers
 * itself as its own scroll listener and forwards events to any listener set by callers. On each
 * scroll or layout it asks the SectionAdapter for a header state and lets the adapter bind the
 * header with an alpha. The header is measured with the list, laid out at the top or shifted up,
 * and drawn after the children only when drawHeader is set. setAdapter casts the adapter, so any
 * adapter passed in must implement SectionAdapter.
 */
package com.evrotia.go.backup.pro.selfdef.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that pins the header at the top. The adapter must implement
 * {@link SectionAdapter}.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Create a new {@link PinnedHeaderListView} given a context, the default
     * style
     */
    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    /**
     * Create a new {@link PinnedHeaderListView} given a context and a style
     * reference
     */
    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The list stays its own scroll listener so onScroll can update the header; listeners set
        // by callers only get events forwarded from here.
        super.setOnScrollListener(this);
    }

    // ===========================================================
    // Fields
    // ===========================================================

    private OnScrollListener onScrollListener;

    /**
     * Not a child of the list: it is measured, laid out and drawn by hand in this class.
     */
    private View header;

    /**
     * Set by updateHeader; state 0 clears it, so dispatchDraw skips the header.
     */
    private boolean drawHeader;

    private SectionAdapter sectionAdapter;

    private int headerWidth;

    private int headerHeight;

    // ===========================================================
    // Setter & Getter
    // ===========================================================

    public void setHeader(View header) {
        this.header = header;
        if (this.header != null)
            setFadingEdgeLength(0);
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        sectionAdapter = ((SectionAdapter) adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
        // Registering this again keeps header updates running while the given listener only
        // receives forwarded calls.
        super.setOnScrollListener(this);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null) {
            // The header is measured with the list's own specs, and its size is cached for
            // onLayout and updateHeader.
            measureChild(header, widthMeasureSpec, heightMeasureSpec);
            headerWidth = header.getMeasuredWidth();
            headerHeight = header.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header != null) {
            header.layout(0, 0, headerWidth, headerHeight);
            int firstVisiblePosition = getFirstVisiblePosition();
            // The header state is refreshed after every layout, not only on scroll, so it matches
            // the rows even before the user scrolls.
            updateHeader(firstVisiblePosition);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawHeader) {
            // Drawn after the children so the header covers the top rows.
            drawChild(canvas, header, getDrawingTime());
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(this, scrollState);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Update position for header info
        updateHeader(firstVisibleItem);
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void updateHeader(int firstVisibleItem) {
        if (header != null) {
            int state = sectionAdapter.getHeaderState(firstVisibleItem);

            // States follow SectionAdapter.getHeaderState; any other value leaves drawHeader
            // unchanged.
            switch (state) {
                // Header pinned at the top
                case 1: {
                    sectionAdapter.configureHeader(header, firstVisibleItem, 255);
                    if (header.getTop() != 0) {
                        header.layout(0, 0, headerWidth, headerHeight);
                    }
                    drawHeader = true;
                }
                    break;
                // Header pushed up by the next section
                case 2: {
                    View firstView = getChildAt(0);
                    int bottom = firstView.getBottom();
                    int itemHeight = firstView.getHeight();
                    int headerHeight = header.getHeight();
                    int y;
                    int alpha;

                    // Once the first row's bottom rises above the header height, the header moves
                    // up by the difference and fades; for example a 40 px header with the row
                    // bottom at 30 gives y = -10 and alpha = 255 * 30 / 40 = 191 with integer
                    // division. A bottom at or below the header height keeps it at the top and
                    // fully opaque.
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                        alpha = 255 * (headerHeight + y) / headerHeight;
                    } else {
                        y = 0;
                        alpha = 255;
                    }

                    sectionAdapter.configureHeader(header, firstVisibleItem, alpha);
                    // The header is laid out again only when its top actually changed, avoiding a
                    // relayout on every scroll frame.
                    if (header.getTop() != y) {
                        header.layout(0, y, headerWidth, y + this.headerHeight);
                    }
                    drawHeader = true;
                }
                    break;
                // No header
                case 0: {
                    drawHeader = false;
                }
                    break;
            }
        }
    }
}
