/*
 * Receives the bitmap from a finished render and publishes it on the ShapeRenderer. It moves
 * PENDING shapes in the render's own list to RENDERED, then stores the bitmap and its bounds and
 * sets bitmapValid, which hasValidBitmap checks.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.List;

final class RenderResultConsumer implements io.reactivex.b.f {

    final ShapeRenderer renderer;
    final List shapes;
    final Rect bounds;

    RenderResultConsumer(ShapeRenderer renderer, List shapes, Rect bounds) {
        this.renderer = renderer;
        this.shapes = shapes;
        this.bounds = bounds;
    }

    @Override
    public final void accept(Object o) throws Exception {
        Bitmap bitmap = (Bitmap) o;

        for (RenderableShape shape : (List<RenderableShape>) shapes) {
            // Only PENDING shapes advance; shapes in any other state keep it.
            if (shape.state == RenderableShape.RenderState.PENDING) {
                shape.state = RenderableShape.RenderState.RENDERED;
            }
        }

        renderer.cachedBitmap = bitmap;
        renderer.cachedBounds = bounds;
        renderer.bitmapValid = true;
    }
}
