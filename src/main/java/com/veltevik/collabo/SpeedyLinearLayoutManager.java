/*
 * Provides a LinearLayoutManager whose smooth scrolls run far faster than the default, using a
 * LinearSmoothScroller with a very small time per pixel.
 */
package com.veltevik.collabo;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager
{
    /**
     * Milliseconds to scroll one inch. At densityDpi 480 that is 1/480, about 0.0021 ms per pixel,
     * so a 2000-pixel scroll takes about 4 ms.
     */
    private static final float MILLISECONDS_PER_INCH = 1f;

    public SpeedyLinearLayoutManager(Context context)
    {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(recyclerView.getContext())
                {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition)
                    {
                        // Defers to the default direction calculation, unchanged.
                        return super.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
                    {
                        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    }

                };

        // startSmoothScroll stops any smooth scroll already running before starting this one.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
