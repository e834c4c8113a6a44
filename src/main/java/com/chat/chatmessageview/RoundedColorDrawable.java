/*
 * Fills its bounds with one solid color as a rounded rectangle and gives the same rounded shape as
 * its outline, so shadows and clipping follow the painted corners. onBoundsChange keeps a float
 * copy of the bounds for drawing and an int copy for the outline. setFillColor swaps the paint
 * color and asks for a redraw.
 */
package com.chat.chatmessageview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class RoundedColorDrawable extends Drawable {
    private float radius;
    private final RectF bounds;
    private final Rect outlineRect;
    private final Paint paint;
    private boolean visible = true;

    public RoundedColorDrawable(int color, float radius) {
        this.radius = radius;
        // ANTI_ALIAS_FLAG | DITHER_FLAG
        this.paint = new Paint(5);
        this.paint.setColor(color);
        this.bounds = new RectF();
        this.outlineRect = new Rect();
    }

    public final void draw(Canvas canvas) {
        canvas.drawRoundRect(this.bounds, this.radius, this.radius, this.paint);
    }

    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Null bounds fall back to the drawable's current bounds.
        if(bounds == null) bounds = this.getBounds();

        this.bounds.set((float)bounds.left, (float)bounds.top, (float)bounds.right, (float)bounds.bottom);
        // A second copy is kept as integers because Outline.setRoundRect takes an int Rect.
        this.outlineRect.set(bounds);
    }

    public final int getOpacity() {
        // PixelFormat.TRANSLUCENT
        return -3;
    }

    public final void setColorFilter(ColorFilter filter) {
    }

    public final void setAlpha(int alpha) {
    }

    public final void setFillColor(int color) {
        this.paint.setColor(color);
        this.invalidateSelf();
    }

    public final void getOutline(Outline outline) {
        // Uses the same radius as draw, so the outline matches the painted shape.
        outline.setRoundRect(this.outlineRect, this.radius);
    }
}
