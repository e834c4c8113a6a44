/*
 * Adds a divider below an annotation preview in the property inspector when the theme supplies a
 * list divider. getItemOffsets reserves a gap as tall as the divider under any shape, ink or
 * free-text preview, and onDrawOver paints the divider into that gap under the first view, across
 * the parent's width minus padding.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;

/**
 * Item decoration drawing a divider below the annotation preview in the {@link PropertyInspector}.
 */
public final class InspectorDividerDecoration extends PropertyInspector.ItemDecoration {

    /**
     * Null when the theme defines no list divider, which turns off both the extra offset and the
     * drawing.
     */
    private Drawable divider;

    public InspectorDividerDecoration(final Context context) {
        // Index 0 below matches the single attribute requested here.
        final TypedArray a = context.obtainStyledAttributes(null, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public final void getItemOffsets(Rect outRect, PropertyInspectorView item, PropertyInspector parent) {
        super.getItemOffsets(outRect, item, parent);
        if (divider == null) {
            return;
        }
        if (isAnnotationPreview(item)) {
            outRect.bottom = divider.getIntrinsicHeight();
        }
    }

    @Override
    public final void onDrawOver(Canvas c, PropertyInspector parent) {
        if (divider == null) {
            super.onDrawOver(c, parent);
            return;
        }

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // With only one view, no divider is drawn.
        if (parent.getInspectorViewCount() > 1) {
            final PropertyInspectorView preview = parent.getInspectorView(0);
            if (isAnnotationPreview(preview)) {
                // For example, a preview bottom of 120 and an intrinsic height of 2 give a divider
                // spanning 120 to 122.
                final int top = preview.getView().getBottom();
                divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
                divider.draw(c);
            }
        }
    }

    private static boolean isAnnotationPreview(final PropertyInspectorView item) {
        return (item instanceof ShapeAnnotationPreviewInspectorView
                || item instanceof InkAnnotationPreviewInspectorView
                || item instanceof FreeTextAnnotationPreviewInspectorView);
    }
}
