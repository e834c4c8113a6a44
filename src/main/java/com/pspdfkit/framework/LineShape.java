/*
 * A two-point form of PolylineShape. The constructors default to no line ends. setEndPoint moves
 * the second point in place once two points exist, and defers to the superclass before that.
 * toAnnotation turns the first two transformed points into a LineAnnotation that carries this
 * shape's color, width, style, line ends, dash array and fill color.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;

import java.util.List;

public final class LineShape extends PolylineShape {

    public LineShape() {
        // Defaults are page 0, color 0, fill color 1, a solid border, no dash array, and NONE at
        // both ends.
        this(0, 0, 1, BorderStyle.SOLID, null,
                new androidx.core.e.d<LineEndType, LineEndType>(LineEndType.NONE, LineEndType.NONE));
    }

    public LineShape(int pageIndex, int color, int fillColor, @NonNull BorderStyle lineStyle,
            @Nullable List<Integer> dashArray, @NonNull androidx.core.e.d<LineEndType, LineEndType> lineEnds) {
        super(pageIndex, color, fillColor, lineStyle, dashArray, lineEnds);
    }

    @Override
    public final void setEndPoint(@NonNull PointF endPoint, @NonNull Matrix invertedMatrix, float invertedScale) {
        final List<PointF> points = getPoints();
        // With fewer than two points there is no second point to move yet, so the inherited
        // behaviour decides what happens.
        if (points.size() < 2) {
            super.setEndPoint(endPoint, invertedMatrix, invertedScale);
            return;
        }

        // The existing PointF at index 1 is mutated rather than replaced, so any other holder of
        // that object sees the change. Any points past the second are left untouched.
        points.get(1).set(endPoint);
    }

    public final void setCoordinates(float x1, float y1, float x2, float y2) {
        // Replaces the whole point list with exactly these two points.
        setPoints(new PointF(x1, y1), new PointF(x2, y2));
    }

    @Override
    public final Annotation toAnnotation(int pageIndex, @NonNull Matrix matrix, float scale) {
        final List<PointF> transformedPoints = transformPoints(matrix, scale);
        final PointF startPoint = transformedPoints.size() < 2 ? null : transformedPoints.get(0);
        final List<PointF> transformedPoints2 = transformPoints(matrix, scale);
        final PointF endPoint = transformedPoints2.size() < 2 ? null : transformedPoints2.get(1);
        // Returns null when fewer than two points exist, so callers must handle a null annotation.
        if (startPoint == null || endPoint == null) {
            return null;
        }

        final LineAnnotation annotation = new LineAnnotation(pageIndex, startPoint, endPoint);
        annotation.setColor(color);
        annotation.setLineWidth(lineWidth);
        annotation.setLineStyle(lineStyle);
        // lineEnds.a is the decoration drawn at the first point and lineEnds.b the one at the last
        // point.
        annotation.setLineEnds(getLineEnds().a, getLineEnds().b);
        if (dashArray != null) {
            annotation.setDashArray(DashUtils.toFloatArray(dashArray));
        }

        annotation.setFillColor(fillColor);
        return annotation;
    }
}
