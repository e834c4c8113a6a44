/*
 * Runs over a render's shape list and sets every shape that has not reached RENDERED back to
 * PENDING. This includes VALID shapes, which RenderCallable skips while drawing.
 */
package com.pspdfkit.framework;

import java.util.List;

final class ResetStateAction implements io.reactivex.b.a_2 {

    final ShapeRenderer renderer;
    final List shapes;

    ResetStateAction(ShapeRenderer renderer, List shapes) {
        this.renderer = renderer;
        this.shapes = shapes;
    }

    @Override
    public final void run() throws Exception {
        for (RenderableShape shape : (List<RenderableShape>) shapes) {
            if (shape.state != RenderableShape.RenderState.RENDERED) {
                shape.state = RenderableShape.RenderState.PENDING;
            }
        }
    }
}
