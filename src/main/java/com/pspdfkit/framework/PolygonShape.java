/*
 * Draws a polygon from the inherited point list and converts it into a PolygonAnnotation.
 * drawShape paints an even-odd fill first, when a fill paint is given and there are at least three
 * points, and then strokes the border on top. buildPath rebuilds the shared shapePath from the
 * points on each pass. shapePath, scaledPath and scaleMatrix are reused on every draw instead of
 * being allocated, so each holds valid content only until its next reset.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.PolygonAnnotation;

import java.util.List;

public final class PolygonShape extends AnnotationShape {
    /**
     * Scratch path reset by every buildPath call, so the fill pass and the border pass each
     * rebuild it from the points.
     */
    protected final Path shapePath = new Path();
    protected final Path scaledPath = new Path();
    protected final Matrix scaleMatrix = new Matrix();

    public PolygonShape(int pageIndex, int color, int fillColor, @NonNull BorderStyle lineStyle, @Nullable List<Integer> dashArray) {
        super(pageIndex, color, fillColor, lineStyle, dashArray);
    }

    public PolygonShape() {
        // Defaults are page 0, color 0, fill color 1, a solid border and no dash array.
        this(0, 0, 1, BorderStyle.SOLID, null);
    }

    @Override
    protected final void drawShape(Canvas canvas, Paint borderPaint, Paint fillPaint, float scaleFactor) {
        // Make sure that we have at least two points (otherwise we don't even have a line,
        // so nothing can be drawn).
        if (points.size() < 2) {
            return;
        }

        // If we have a fill paint and more than two points then we need to render the fill,
        // and we do this first so that the fill is below the border rendering (borderPaint).
        if (fillPaint != null && points.size() > 2) {
            // The fill is always closed, whatever `closed` says. EVEN_ODD leaves regions where a
            // self-intersecting outline overlaps itself unfilled.
            final Path shape = buildPath(shapePath);
            shape.close();
            shape.setFillType(Path.FillType.EVEN_ODD);

            // A factor of exactly 1 draws the path directly. Any other factor draws scaledPath,
            // which PathUtils.transformPath fills from shape with a uniform scale; at factor 2,
            // point (10, 5) lands at (20, 10).
            if (scaleFactor != 1) {
                scaleMatrix.setScale(scaleFactor, scaleFactor);
                PathUtils.transformPath(shape, scaledPath, scaleMatrix);
                canvas.drawPath(scaledPath, fillPaint);
            } else {
                canvas.drawPath(shape, fillPaint);
            }
        }

        // Rebuilt from the points so that the border is closed only when `closed` is set, even
        // though the fill pass closed this same Path object.
        final Path shape = buildPath(shapePath);
        if (closed) {
            shape.close();
        }
        if (scaleFactor != 1) {
            scaleMatrix.setScale(scaleFactor, scaleFactor);
            PathUtils.transformPath(shape, scaledPath, scaleMatrix);
            canvas.drawPath(scaledPath, borderPaint);
        } else {
            canvas.drawPath(shape, borderPaint);
        }
    }

    @NonNull
    private Path buildPath(final @Nullable Path shapePath) {
        // Both callers pass shapePath, so the null branch that allocates a new Path is never taken
        // in this class.
        final Path shape = shapePath == null ? new Path() : shapePath;
        shape.reset();

        shape.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 0; i < points.size(); i++) {
            shape.lineTo(points.get(i).x, points.get(i).y);
        }
        return shape;
    }

    @Override
    public final Annotation toAnnotation(int pageIndex, @NonNull Matrix matrix, float scale) {
        final List<PointF> transformedPoints = transformPoints(matrix, scale);

        if (transformedPoints.size() < 2) {
            // A polygon needs at least two points.
            return null;
        }

        // The transformed points, not the on-screen points, are stored, so the annotation is built
        // in the coordinate space that matrix and scale map into.
        final PolygonAnnotation annotation = new PolygonAnnotation(pageIndex, transformedPoints);
        annotation.setColor(color);
        annotation.setLineWidth(lineWidth);
        annotation.setLineStyle(lineStyle);
        if (dashArray != null) {
            annotation.setDashArray(DashUtils.toFloatArray(dashArray));
        }
        annotation.setFillColor(fillColor);
        return annotation;
    }
}
