package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.LineEndType;

/**
 * LineEndPaths contains helper methods used to draw the various line end paths for line and polyline shapes.
 */
final class LineEndPaths {

    /**
     * Distance from a knot to the base of its line end: scale × width ratio + length, e.g. 1 ×
     * 1.75 + 12 = 13.75 with the defaults. Coincident knots give 0 because there is no direction
     * to offset along.
     */
    static float computeArrowOffset(@NonNull PointF knot, @NonNull PointF nextKnot, float lineEndScale, float lineEndWidthRatio, float lineEndLength) {
        if (knot.equals(nextKnot)) {
            return 0;
        } else {
            return lineEndScale * lineEndWidthRatio + lineEndLength;
        }
    }

    /**
     * Creates a path for a specific type of line end arrow.
     *
     * @param lineEndType The type of line end to draw (see {@link LineEndType})
     * @param lineEndScale A scaling factor that is applied to the size of the arrow
     * @param lineEndLength The length of the line end
     * @param arrowPath An optional path that will be reused for rendering the arrow.
     *                  If no path is provided, a new path is allocated.
     * @param arrowPathMatrix An optional matrix buffer that will be reused for transforming the arrow.
     *                        If no matrix is provided, a new matrix is allocated.
     * @return The path representing the arrow in local coordinate space.
     */
    static Path createLineEndPath(
            LineEndType lineEndType,
            float lineEndScale,
            float lineEndLength,
            @Nullable Path arrowPath,
            @Nullable Matrix arrowPathMatrix) {
        // Reuses the caller's path when one is given; its previous contents are discarded.
        if (arrowPath == null) {
            arrowPath = new Path();
        } else {
            arrowPath.reset();
        }

        final float lineEndHalfSize = lineEndScale * 0.5f;
        final float lineEndHalfLength = 0.5f * lineEndLength;

        // Shapes are built around the knot at the origin, with the line running along negative x
        // and positive x pointing away from the line. NONE has no case and returns an empty path.
        switch (lineEndType) {
            case BUTT:
                arrowPath.moveTo(0, lineEndHalfLength);
                arrowPath.lineTo(0, -lineEndHalfLength);
                break;
            case SQUARE: {
                // A square of side lineEndLength behind the knot, centred on the line; with 13.75
                // it spans x −13.75..0 and y −6.875..6.875.
                final RectF rect = new RectF(
                        -lineEndLength,
                        -lineEndHalfLength,
                        0,
                        -lineEndHalfLength + lineEndLength);
                arrowPath.moveTo(rect.left, rect.top);
                arrowPath.lineTo(rect.right, rect.top);
                arrowPath.lineTo(rect.right, rect.bottom);
                arrowPath.lineTo(rect.left, rect.bottom);
                arrowPath.close();
            }
            break;
            case CIRCLE: {
                final RectF rect = new RectF(
                        -lineEndLength,
                        -lineEndHalfLength,
                        0,
                        -lineEndHalfLength + lineEndLength);
                // Corner radii of half the width and height turn the square into a circle of
                // diameter lineEndLength.
                arrowPath.addRoundRect(rect, rect.width() / 2, rect.height() / 2, Path.Direction.CW);
            }
            break;
            case DIAMOND:
                arrowPath.moveTo(-lineEndLength, 0);
                arrowPath.lineTo(-lineEndHalfLength, -lineEndHalfLength + lineEndLength);
                arrowPath.lineTo(0, 0);
                arrowPath.lineTo(-lineEndHalfLength, -lineEndHalfLength);
                arrowPath.close();
                break;
            case OPEN_ARROW:
                // The tip sits lineEndHalfSize beyond the knot and the base lineEndLength behind
                // it.
                arrowPath.moveTo(-lineEndLength, lineEndHalfLength);
                arrowPath.lineTo(lineEndHalfSize, 0);
                arrowPath.lineTo(-lineEndLength, -lineEndHalfLength);
                arrowPath.lineTo(lineEndHalfSize, 0);
                arrowPath.close();
                break;
            case REVERSE_OPEN_ARROW:
                arrowPath.moveTo(lineEndLength, lineEndHalfLength);
                arrowPath.lineTo(lineEndHalfSize, 0);
                arrowPath.lineTo(lineEndLength, -lineEndHalfLength);
                arrowPath.lineTo(lineEndHalfSize, 0);
                arrowPath.close();
                break;
            case REVERSE_CLOSED_ARROW:
                // Built pointing at the origin from the positive side; the translation below
                // shifts it by −lineEndLength so its base lands on the knot.
                arrowPath.moveTo(0, 0);
                arrowPath.lineTo(lineEndLength, lineEndHalfLength);
                arrowPath.lineTo(lineEndLength, -lineEndHalfLength);
                arrowPath.close();
                break;
            case CLOSED_ARROW:
                arrowPath.moveTo(-lineEndLength, lineEndHalfLength);
                arrowPath.lineTo(lineEndHalfSize, 0);
                arrowPath.lineTo(-lineEndLength, -lineEndHalfLength);
                arrowPath.close();
                break;
            case SLASH:
                arrowPath.moveTo(0, -lineEndHalfLength);
                arrowPath.lineTo(0, lineEndHalfLength);
                if (arrowPathMatrix == null) {
                    arrowPathMatrix = new Matrix();
                }
                // setRotate replaces whatever a reused matrix held, so its earlier state never
                // carries over.
                arrowPathMatrix.setRotate(30);
                arrowPathMatrix.postTranslate(lineEndHalfSize, 0);
                arrowPath.transform(arrowPathMatrix);
                break;
        }

        // Reverse arrows are built on the positive side; translating by −lineEndLength moves them
        // back to the line side of the knot.
        if (lineEndType == LineEndType.REVERSE_CLOSED_ARROW || lineEndType == LineEndType.REVERSE_OPEN_ARROW) {
            if (arrowPathMatrix == null) {
                arrowPathMatrix = new Matrix();
            }
            arrowPathMatrix.setTranslate(-lineEndLength, 0);
            arrowPath.transform(arrowPathMatrix);
        }

        return arrowPath;
    }
}
