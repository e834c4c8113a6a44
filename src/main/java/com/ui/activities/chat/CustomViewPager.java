/*
 * A ViewPager whose swipe gestures are ignored until setPagingEnabled(true) is called;
 * programmatic page changes are not affected.
 */
package com.ui.activities.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    /**
     * Starts false, so a freshly inflated pager cannot be swiped.
     */
    private boolean pagingEnabled = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuiting skips the parent's drag detection while paging is disabled, leaving
        // touches for child views.
        return (this.pagingEnabled) && (super.onInterceptTouchEvent(event));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled means the pager never consumes swipes.
        return (this.pagingEnabled) && (super.onTouchEvent(event));
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
