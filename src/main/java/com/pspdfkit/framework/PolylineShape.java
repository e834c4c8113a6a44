/*
 * Strokes an open polyline with optional decorations at its first and last points, and converts it
 * to and from line or polyline annotations. drawShape calls computeTip once per end. computeTip
 * writes its result into the tipX, tipY and tipAngle fields, so drawShape copies them out before
 * the second call overwrites them. The line runs between the two tips, which some decorations pull
 * back from the knots. drawLineEnd then builds each decoration with LineEndPaths and rotates and
 * places it at its knot. The line and the decorations share the shapePath and scaleMatrix buffers,
 * so the line must be drawn before the ends.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.PolylineAnnotation;

import java.util.List;

public class PolylineShape extends AnnotationShape {
    protected final Path shapePath = new Path();
    protected final Path scaledPath = new Path();
    protected final Matrix scaleMatrix = new Matrix();
    /**
     * lineEndScale follows the line width. LineEndPaths.computeArrowOffset combines these three as
     * scale * ratio + length; with width 2 and length 12 the offset is 2 * 1.75 + 12 = 15.5.
     */
    private float lineEndScale = 1;
    private float lineEndWidthRatio = 1.75f;
    private float lineEndLength = 12.0f;

    /**
     * Output slots for computeTip, valid only until its next call.
     */
    private float tipX, tipY;
    private float tipAngle;

    protected androidx.core.e.d<LineEndType, LineEndType> lineEnds;

    public PolylineShape(int pageIndex, @ColorInt int color, @ColorInt int fillColor,
            @NonNull BorderStyle lineStyle, @Nullable List<Integer> dashArray, @NonNull androidx.core.e.d<LineEndType, LineEndType> lineEnds) {
        super(pageIndex, color, fillColor, lineStyle, dashArray);
        this.lineEnds = lineEnds;
    }

    public PolylineShape() {
        this(0, 0, 1, BorderStyle.SOLID, null, androidx.core.e.d.a(
                LineEndType.NONE, LineEndType.NONE));
    }

    @Override
    protected final void updateScale(@NonNull Matrix worldToScreen, float screenScale) {
        super.updateScale(worldToScreen, screenScale);

        // Both values are recomputed on each scale update from lineWidth and the fixed base length
        // 12, mapped through worldToScreen and divided by screenScale.
        lineEndScale = MatrixUtils.scaleLength(lineWidth, worldToScreen) / screenScale;
        lineEndLength = MatrixUtils.scaleLength(12f, worldToScreen) / screenScale;
    }

    @Override
    protected final void drawShape(Canvas canvas, Paint borderPaint, Paint fillPaint, float scaleFactor) {
        if (points.size() < 2) {
            // A line cannot be rendered with less than two points, so don't do anything.
            return;
        }

        final PointF p1 = points.get(0);
        final PointF p2 = points.get(1);
        // With exactly two points, pPrev is p1 and pFinal is p2.
        final PointF pPrev = points.get(points.size() - 2);
        final PointF pFinal = points.get(points.size() - 1);

        // Calculate end point offsets for arrows
        computeTip(lineEnds.a, p1, p2);
        final float p1TipX = tipX;
        final float p1TipY = tipY;
        final float phi1 = tipAngle;
        // The final end uses the direction from pFinal back toward pPrev, so its tip is pulled
        // inward along the last segment.
        computeTip(lineEnds.b, pFinal, pPrev);
        final float p2TipX = tipX;
        final float p2TipY = tipY;
        final float phi2 = tipAngle;

        shapePath.reset();

        // Line end
        shapePath.moveTo(p1TipX, p1TipY);
        // This is a reference comparison, true only for a two-point line; the single segment then
        // runs from tip to tip. Otherwise the first segment ends at the real second knot.
        if (p2 == pFinal) {
            shapePath.lineTo(p2TipX, p2TipY);
        } else {
            shapePath.lineTo(p2.x, p2.y);
        }

        // Rest of the knots
        if (points.size() > 3) {
            for (int i = 2; i < points.size() - 1; i++) {
                shapePath.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        // Line end
        if (p2 != pFinal) {
            shapePath.lineTo(p2TipX, p2TipY);
        }


        // Draw the line
        if (scaleFactor != 1) {
            scaleMatrix.setScale(scaleFactor, scaleFactor);
            PathUtils.transformPath(shapePath, scaledPath, scaleMatrix);
            canvas.drawPath(scaledPath, borderPaint);
        } else {
            canvas.drawPath(shapePath, borderPaint);
        }

        // Draw the first line ending decorator
        if (lineEnds.a != LineEndType.NONE) {
            drawLineEnd(canvas, borderPaint, fillPaint, scaleFactor, lineEnds.a, p1,
                    computeArrowOffset(p1, p2), (float) (Math.PI - phi1));
        }

        // Draw the final line ending decorator
        if (lineEnds.b != LineEndType.NONE) {
            drawLineEnd(canvas, borderPaint, fillPaint, scaleFactor, lineEnds.b, pFinal,
                    computeArrowOffset(pPrev, pFinal), (float) (Math.PI - phi2));
        }
    }

    /**
     * Returns 0 when the two knots are equal, which makes the decoration path degenerate.
     */
    private float computeArrowOffset(PointF knot, PointF nextKnot) {
        return LineEndPaths.computeArrowOffset(knot, nextKnot, lineEndScale, lineEndWidthRatio, lineEndLength);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Comparison of floating point numbers here is expected.", value = "FE_FLOATING_POINT_EQUALITY")
    private void computeTip(LineEndType lineEnd, PointF knot, PointF nextKnot) {
        tipX = knot.x;
        tipY = knot.y;
        float nextTipX = nextKnot.x;
        float nextTipY = nextKnot.y;
        tipAngle = 0;

        // NONE leaves the tip at the knot with angle 0 and skips the offset math.
        if (lineEnd == LineEndType.NONE) {
            return;
        }

        final float endOffset = computeArrowOffset(knot, nextKnot);
        // Equal coordinates are nudged by 0.01 so the direction never has a zero component.
        // Coincident knots get direction (0.01, 0.01), which also avoids atan2(0, 0).
        if (tipX == nextTipX) {
            nextTipX += 0.01f;
        }
        if (tipY == nextTipY) {
            nextTipY += 0.01f;
        }

        float len = (float) Math.sqrt(Math.pow(nextTipX - tipX, 2) + Math.pow(nextTipY - tipY, 2));

        // The clamp keeps the division below from dividing by zero.
        if (len <= 0.001f) {
            len = 0.001f;
        }

        final float normalizedLineX = (nextTipX - tipX) / len;
        final float normalizedLineY = (nextTipY - tipY) / len;
        // Y is flipped (tipY - nextTipY) because screen y grows downward; drawShape and
        // ShapeBounds both use PI minus this angle.
        tipAngle = (float) Math.atan2(tipY - nextTipY, nextTipX - tipX);
        boolean unoffsetEndPoint = false;
        // NONE, OPEN_ARROW, BUTT and SLASH keep the line reaching the knot. Any other type, such
        // as CLOSED_ARROW, is pulled back by endOffset so the stroke stops at the shape. For knot
        // (0, 0), next (10, 0) and offset 15.5, the tip is about (15.5, 0.0155).
        switch (lineEnd) {
            case NONE:
            case OPEN_ARROW:
            case BUTT:
            case SLASH:
                unoffsetEndPoint = true;
                break;
        }

        if (unoffsetEndPoint) {
            // no offset for these
            tipX = knot.x;
            tipY = knot.y;
        } else {
            // Figure out the tip of the ending point taking into account the size of the ending shape
            tipX = knot.x + normalizedLineX * endOffset;
            tipY = knot.y + normalizedLineY * endOffset;
        }
    }

    private void drawLineEnd(Canvas canvas, Paint borderPaint, Paint fillPaint, float scaleFactor,
            LineEndType lineEnd, PointF knot, float arrowEndOffset, float tipAngle) {
        if (points.size() < 2) {
            return;
        }

        // shapePath and scaleMatrix are reused here, overwriting the line path, which drawShape
        // has already drawn. setScale then discards any rotation LineEndPaths left in the matrix.
        final Path shape = LineEndPaths.createLineEndPath(lineEnd, lineEndScale, arrowEndOffset, shapePath, scaleMatrix);
        scaleMatrix.setScale(scaleFactor, scaleFactor);
        // The order is scale, then rotate about the local origin, then translate to the scaled
        // knot, so the decoration's origin lands on the knot.
        scaleMatrix.postRotate((float) Math.toDegrees(tipAngle));
        scaleMatrix.postTranslate(knot.x * scaleFactor, knot.y * scaleFactor);
        PathUtils.transformPath(shape, scaledPath, scaleMatrix);

        // The dash effect and cap are saved and restored around the drawing, so decorations are
        // never dashed and the caller's paint ends unchanged.
        final PathEffect pathEffect = borderPaint.getPathEffect();
        final Paint.Cap strokeCap = borderPaint.getStrokeCap();
        {
            // Line ends shouldn't be made of dashes
            borderPaint.setPathEffect(null);
            borderPaint.setStrokeCap(Paint.Cap.SQUARE);

            boolean fillShape = false;
            switch (lineEnd) {
                case REVERSE_CLOSED_ARROW:
                case CLOSED_ARROW:
                case SQUARE:
                case CIRCLE:
                case DIAMOND:
                    fillShape = true;
                    break;
            }
            // Only closed shape types are filled, and only with a non-null fill paint whose color
            // is nonzero. The fill goes down first so the border stays on top.
            if (fillPaint != null && fillShape && fillPaint.getColor() != 0) {
                canvas.drawPath(scaledPath, fillPaint);
            }
            canvas.drawPath(scaledPath, borderPaint);
        }
        borderPaint.setPathEffect(pathEffect);
        borderPaint.setStrokeCap(strokeCap);
    }


    @NonNull
    public final androidx.core.e.d<LineEndType, LineEndType> getLineEnds() {
        // Returns the held object itself, with no copy.
        return lineEnds;
    }

    public final void setLineEnds(@NonNull androidx.core.e.d<LineEndType, LineEndType> lineEnds) {
        this.lineEnds = lineEnds;
    }

    @Override
    public Annotation toAnnotation(int pageIndex, @NonNull Matrix matrix, float scale) {
        final List<PointF> transformedPoints = transformPoints(matrix, scale);

        if (transformedPoints.size() < 2) {
            // A polyline needs at least two points.
            return null;
        }

        final PolylineAnnotation annotation = new PolylineAnnotation(pageIndex, transformedPoints);
        annotation.setColor(this.color);
        annotation.setFillColor(this.fillColor);
        annotation.setLineWidth(this.lineWidth);
        annotation.setLineStyle(this.lineStyle);
        if (this.dashArray != null) {
            annotation.setDashArray(DashUtils.toFloatArray(this.dashArray));
        }
        annotation.setLineEnds(this.lineEnds.a, this.lineEnds.b);
        return annotation;
    }

    @Override
    public final boolean updateFromAnnotation(@NonNull Annotation annotation,
            @NonNull Matrix pdfToScreen, float pdfToScreenScale) {
        // The superclass result is kept and OR'd with whether the line ends differ. Annotations
        // that are neither LINE nor POLYLINE leave lineEnds untouched.
        boolean didChange = super.updateFromAnnotation(annotation, pdfToScreen, pdfToScreenScale);

        if (annotation.getType() == AnnotationType.LINE) {
            final LineAnnotation lineAnnotation = (LineAnnotation) annotation;
            didChange |= !lineEnds.equals(lineAnnotation.getLineEnds());
            lineEnds = lineAnnotation.getLineEnds();
        } else if (annotation.getType() == AnnotationType.POLYLINE) {
            final PolylineAnnotation polylineAnnotation = (PolylineAnnotation) annotation;
            didChange |= !lineEnds.equals(polylineAnnotation.getLineEnds());
            lineEnds = polylineAnnotation.getLineEnds();
        }

        return didChange;
    }
}
