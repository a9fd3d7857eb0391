/*
 * Overlays inflated tutorial content while leaving a round hole over a target rectangle given in
 * screen coordinates. Each layout converts the target into this view's coordinates and rebuilds
 * the spotlight bounds and a circular path. dispatchDraw clips the children out of that circle,
 * onDraw paints the spotlight bitmap into it, and onTouchEvent reports touches inside the
 * spotlight bounds to the listener.
 */
package com.evrotia.go.backup.pro.selfdef.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

public class TutorialView extends FrameLayout {
    private Rect targetRect;
    private Drawable spotlightDrawable;
    private Rect spotlightBounds;
    private Path spotlightPath;
    private SpotlightClickListener clickListener;

    public TutorialView(Context context, int contentId, Rect targetRect) {
        super(context);
        LayoutInflater.from(context).inflate(contentId, this, true);
        spotlightDrawable =
                new BitmapDrawable(context.getResources(),
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.tutorial_spotlight));
        // A fully transparent background; having a background also makes the framework call onDraw
        // for this layout, which paints the spotlight.
        setBackgroundColor(0);
        this.targetRect = targetRect;
        // A software layer is used so the clipPath in dispatchDraw takes effect.
        AppUtils.setLayerType(this, View.LAYER_TYPE_SOFTWARE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateSpotlight();
    }

    // Configure the position of the spotlight
    private void updateSpotlight() {
        if (targetRect == null || spotlightDrawable == null) {
            return;
        }

        int[] local = new int[2];
        // The view's screen position is subtracted to turn the target's screen coordinates into
        // local ones; a target at screen x 200 inside a view at x 50 starts at local x 150.
        this.getLocationOnScreen(local);
        int left = targetRect.left - local[0];
        int top = targetRect.top - local[1];
        int right = left + targetRect.width();
        int bottom = top + targetRect.height();

        int centerX = (left + right) / 2;
        int centerY = (top + bottom) / 2;
        int radius;
        // The radius is half the shorter side, so the circle fits inside the target; a 120 by 80
        // target gives radius 40.
        if (targetRect.width() <= targetRect.height()) {
            radius = targetRect.width() / 2;
        } else {
            radius = targetRect.height() / 2;
        }

        if (spotlightBounds == null) {
            spotlightBounds = new Rect();
        }
        spotlightBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        spotlightDrawable.setBounds(spotlightBounds);
        if (spotlightPath == null) {
            spotlightPath = new Path();
        }
        spotlightPath.reset();
        // The circle is rebuilt from the square bounds on each call, so it follows the target
        // after every layout.
        spotlightPath.addCircle(spotlightBounds.centerX(), spotlightBounds.centerY(), spotlightBounds.width() / 2, Path.Direction.CCW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (spotlightPath != null) {
            canvas.save();
            try {
                // DIFFERENCE leaves everything except the circle drawable for the children; if
                // clipping throws, the error is ignored and the children are drawn without the
                // hole.
                canvas.clipPath(spotlightPath, Region.Op.DIFFERENCE);
            } catch (Exception e) {
                // Ignored
            }
        }
        super.dispatchDraw(canvas);
        if (spotlightPath != null) {
            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spotlightDrawable != null) {
            // onDraw runs before dispatchDraw, and the children are clipped out of the circle, so
            // the spotlight bitmap stays visible under the hole.
            spotlightDrawable.draw(canvas);
        }
    }

    public void setClickListener(SpotlightClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (spotlightBounds != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The hit test uses the square bounds, not the circle, and consumes the touch only
            // when a listener is set; other touches fall through to the FrameLayout handling.
            if (spotlightBounds.contains(x, y) && clickListener != null) {
                clickListener.onSpotlightClick(x, y);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
