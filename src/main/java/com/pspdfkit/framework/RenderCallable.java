package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import java.util.List;
import java.util.concurrent.Callable;

final class RenderCallable implements Callable {

    final ShapeRenderer renderer;
    final Rect bounds;
    final List shapes;
    final float scale;

    RenderCallable(ShapeRenderer renderer, Rect bounds, List shapes, float scaleFactor) {
        this.renderer = renderer;
        this.bounds = bounds;
        this.shapes = shapes;
        scale = scaleFactor;
    }

    @Override
    public final Object call() throws Exception {
        // Recycle the cached bitmap if required.
        if (renderer.cachedBitmap == null || renderer.cachedBitmap.getWidth() != bounds.width()
                || renderer.cachedBitmap.getHeight() != bounds.height()) {
            if (renderer.cachedBitmap != null) {
                renderer.cachedBitmap.recycle();
            }

            // Create a new bitmap matching the bounds.
            renderer.cachedBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            // The shared canvas must be pointed at each new bitmap.
            renderer.renderCanvas.setBitmap(renderer.cachedBitmap);
        } else {
            // Clear the bitmap from the previous render process.
            renderer.renderCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        // Update the canvas transform (translate) so that it matches the output bounds.
        renderer.renderCanvas.save();
        // Puts the bounds' top-left at pixel (0,0): a shape at x = 100 with bounds.left = 100
        // lands at x = 0. save/restore keeps this shift from piling up on the shared canvas.
        renderer.renderCanvas.translate(-bounds.left, -bounds.top);

        // Render all shapes that are not in the valid state.
        for (RenderableShape shape : (List<RenderableShape>) shapes) {
            if (shape.state != RenderableShape.RenderState.VALID) {
                shape.draw(renderer.renderCanvas, renderer.fillPaint, renderer.strokePaint, renderer.renderMatrix, scale);
            }
        }

        renderer.renderCanvas.restore();
        return renderer.cachedBitmap;
    }
}
