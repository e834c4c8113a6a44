/*
 * Draws one dot per page of the attached ViewPager and fills the one whose index equals the
 * pager's current page. Size comes from the page count, so a page change only redraws, while an
 * adapter change or a new pager also asks for a new layout. The two listeners are the only path by
 * which the pager updates currentPage. Sizes are fixed in dp and scaled by screen density once in
 * the constructor.
 */
package com.framework.ui.common.page_indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, in a centred row; the dot of the current page is filled, the
 * others are outlines. The colour is the theme's accent colour.
 */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius, fixed at 4 dp in pixels.
     */
    private final float radius;
    /**
     * Space between the outer edges of neighbouring dots, fixed at 8 dp in pixels.
     */
    private final float gap;

    private ViewPager viewPager;
    /**
     * Index of the filled dot; kept in step with the pager by the two listeners and by
     * setViewPager.
     */
    private int currentPage;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            // A new adapter can change the page count and so the width, hence the layout request
            // as well as the redraw.
            currentPage = pager.getCurrentItem();
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;

        // Reads the accent colour from the context's theme; if the theme has none the dots fall
        // back to gray. The array is recycled at once because it is not needed after this.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = attributes.getColor(0, Color.GRAY);
        attributes.recycle();

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline is one dp wide; the same width is added to the diameter when measuring and
        // drawing.
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(color);
    }

    /**
     * Passing null detaches the indicator, which then measures to its padding only and draws
     * nothing.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Listeners come off the old pager first, or it would keep moving currentPage after a
            // new pager is set.
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            pager.addOnAdapterChangeListener(adapterListener);
            currentPage = pager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    /**
     * No pager or no adapter counts as zero pages.
     */
    private int pageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // The stroke is drawn centred on the circle's edge, so half of it lies outside the radius
        // on each side; adding the full stroke width keeps outlines from being clipped.
        float diameter = 2 * radius + strokePaint.getStrokeWidth();
        // Example at density 2 with three pages: radius 8, stroke 2, diameter 18, gap 16, so the
        // row is 3 × 18 + 2 × 16 = 86 px plus padding. Math.max keeps the gap term at zero rather
        // than negative when there are no pages.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * diameter + Math.max(0, count - 1) * gap);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + diameter);
        // resolveSize lets the parent's exact or at-most limits override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float diameter = 2 * radius + strokePaint.getStrokeWidth();
        float rowWidth = count * diameter + (count - 1) * gap;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centre of the first dot: left padding, half the space left over beside the row, then
        // half a dot. With an inner width of 100 and a row of 86 that is padding + 7 + 9. A view
        // narrower than the row makes the leftover negative, and the dots overflow equally on both
        // sides.
        float x = getPaddingLeft() + (innerWidth - rowWidth) / 2 + diameter / 2;
        float y = getPaddingTop() + innerHeight / 2f;
        for (int page = 0; page < count; page++) {
            // If currentPage is not below count, no dot is filled.
            canvas.drawCircle(x, y, radius, page == currentPage ? fillPaint : strokePaint);
            x += diameter + gap;
        }
    }
}
