/*
 * Draws a row of page dots, one per page, showing the selected index with a second drawable. The
 * drawables and spacing come from the styled attributes in AttrIds.attrs. setCount triggers a
 * remeasure and redraw, while setSelectedPage only redraws. onMeasure and onDraw both lay the dots
 * out left to right with the same spacing.
 */
package com.evrotia.go.backup.pro.selfdef.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.go.backup.pro.AttrIds;

/**
 * Shows the current selected page
 *
 */
public class PageIndicator extends View {
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    /**
     * Gap in pixels between neighbouring dots; it defaults to 5 when attribute index 2 is not set.
     */
    private int spacing;

    // The count of pages
    private int count;

    // The index of the selected page
    private int selected = -1;

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        TypedArray a =
                context.obtainStyledAttributes(attrs, AttrIds.attrs);
        // Indexes 0, 1 and 2 of AttrIds.attrs give the normal drawable, the selected drawable and
        // the spacing.
        this.normalDrawable = a.getDrawable(0);
        this.selectedDrawable = a.getDrawable(1);
        this.spacing = a.getDimensionPixelSize(2, 5);

        // Bounds are set once at intrinsic size with the origin at 0,0, so each dot draws at the
        // canvas origin and onDraw positions it by translating the canvas.
        updateBounds();
        a.recycle();
    }

    public void setCount(int count) {
        this.count = count;
        // A new count changes the measured width, so layout is requested; setSelectedPage only
        // invalidates because the size stays the same.
        requestLayout();
        invalidate();
    }

    public void setSelectedPage(int selected) {
        this.selected = selected;
        invalidate();
    }

    private void updateBounds() {
        if (this.normalDrawable != null) {
            this.normalDrawable.setBounds(0, 0,
                    this.normalDrawable.getIntrinsicWidth(),
                    this.normalDrawable.getIntrinsicHeight());
        }

        if (this.selectedDrawable != null) {
            this.selectedDrawable.setBounds(0, 0,
                    this.selectedDrawable.getIntrinsicWidth(),
                    this.selectedDrawable.getIntrinsicHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calculate required space and measure this view.
        int h =
                Math.max(this.normalDrawable.getIntrinsicHeight(),
                        this.selectedDrawable.getIntrinsicHeight());

        // Width is the wider drawable times count plus the gaps between them. For example, 10 px
        // dots with count 4 and spacing 5 give 4*10 + 3*5 = 55; no pages give 0.
        int w =
                Math.max(this.normalDrawable.getIntrinsicWidth(),
                        this.selectedDrawable.getIntrinsicWidth()) * this.count
                        + this.spacing * Math.max(this.count - 1, 0);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the indicators
        int n = this.count;
        int saveCount = canvas.save();
        // Translations accumulate, and each dot after the first moves right by its own intrinsic
        // width plus spacing; with 10 px dots and spacing 5 the dots sit at 0, 15 and 30. A
        // selected index outside 0 to count-1, such as the initial -1, draws every dot as normal.
        for (int i = 0; i < n; i++) {
            Drawable drawable =
                    (this.selected == i ? this.selectedDrawable : this.normalDrawable);
            canvas.translate(i == 0 ? 0 : (drawable.getIntrinsicWidth() + this.spacing), 0);
            drawable.draw(canvas);
        }
        // Restoring to the saved count undoes all the per-dot translations in one step.
        canvas.restoreToCount(saveCount);
    }
}
