/*
 * Computes bounding boxes and padding for shapes. computeLineEndBounds rebuilds a decoration
 * through LineEndPaths using PolylineShape's default ratio 1.75, its base length 12 and the same
 * PI-minus-angle rotation. computeInflation pads each shape type by an amount derived from its
 * line width.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;

/**
 * Contains helpers for computing various shape bounds.
 */
public final class ShapeBounds {

    /**
     * Computes the bounding rectangle of a line end.
     */
    @NonNull
    public static RectF computeLineEndBounds(@NonNull PointF start, @NonNull PointF end,
            @NonNull LineEndType lineEndType, float lineWidth) {
        // The y difference is flipped, matching PolylineShape.computeTip, so the rotation below
        // places the decoration as drawShape does.
        double angle = Math.atan2(start.y - end.y, end.x - start.x);

        final Matrix matrix = new Matrix();
        matrix.setRotate((float) Math.toDegrees(Math.PI - angle));
        matrix.postTranslate(start.x, start.y);

        final RectF bounds = new RectF();

        final Path arrowPath = LineEndPaths.createLineEndPath(lineEndType, lineWidth,
                LineEndPaths.computeArrowOffset(start, end, lineWidth, 1.75f, 12.0f), null, null);
        // An empty decoration path leaves bounds as the all-zero RectF.
        if (!arrowPath.isEmpty()) {
            arrowPath.transform(matrix);
            arrowPath.computeBounds(bounds, true);
            // A negative inset grows the box on every side by sqrt(2) * width / 2 to cover stroke
            // corners at any angle; width 4 gives about 2.83 per side.
            final float inflateBy = (float) -(Math.sqrt(2) * lineWidth / 2f);
            bounds.inset(inflateBy, inflateBy);
        }
        return bounds;
    }

    /**
     * Compute bounds inflation for a specific line width and shape type.
     */
    public static float computeInflation(AnnotationType shapeType, float lineWidth) {
        switch (shapeType) {
            case LINE:
                // For width 2, LINE pads by about 2.83. POLYLINE and POLYGON pad by 10, because 5
                // * width exceeds sqrt(2) * width for any positive width.
                return (float) (Math.sqrt(2) * lineWidth);
            case POLYLINE:
            case POLYGON:
                return Math.max((float) Math.sqrt(2) * lineWidth, (10 * lineWidth) / 2f);
            default:
                return lineWidth;
        }
    }
}
