package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.c_2;
import io.reactivex.e_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Maintains a cached bitmap containing rendered shapes.
 */
public final class ShapeRenderer implements Releasable {

    /**
     * Set only by RenderResultConsumer once bitmap and bounds are stored; every cancel clears it.
     */
    boolean bitmapValid = false;
    /**
     * The bitmap used to cache a previous render.
     */
    public Bitmap cachedBitmap = null;
    /**
     * The bounds of the currently cached bitmap.
     */
    public Rect cachedBounds = new Rect();
    final Matrix renderMatrix = new Matrix();
    final Canvas renderCanvas = new Canvas();
    io.reactivex.a.c pendingRender;
    final Paint fillPaint;
    final Paint strokePaint;

    final Scheduler renderScheduler;

    public ShapeRenderer(Paint fillPaint, Paint strokePaint) {
        // Copy the paint objects.
        this.fillPaint = new Paint(fillPaint);
        // Copied so later changes by the caller don't reach a render in progress. strokePaint may
        // be null; fillPaint may not.
        this.strokePaint = strokePaint != null ? new Paint(strokePaint) : null;

        LibraryInit.initialize();
        renderScheduler = Schedulers2.createScheduler("pspdfkit-shape-render");
    }

    /**
     * Draws the given shapes on a background thread into a bitmap and completes once done.
     */
    public final io.reactivex.b_2 render(@NonNull final Rect bounds,
            @NonNull final List<? extends RenderableShape> shapes, @NonNull final Matrix renderMatrix,
            final float scaleFactor, final long minimumDuration) {
        return io.reactivex.b_2.a(new e_2() {
            @Override
            public void subscribe(@NonNull final c_2 emitter) throws Exception {
                // Cancel any previous render request.
                cancelPending();
                // Start a new one.
                io.reactivex.v operation;
                if (shapes.size() == 0) {
                    // No shapes to draw, we can exit early without scheduling a background task.
                    cachedBounds = bounds;
                    // cachedBounds is updated but bitmapValid stays false from cancelPending, so
                    // hasValidBitmap reports false.
                    operation = io.reactivex.f.a_2.a(io.reactivex.c.e.e.m.a);
                } else {
                    bitmapValid = false;
                    // Copy the bounds and shapes for use on the render thread.
                    final Rect boundsCopy = new Rect(bounds);
                    final ArrayList<RenderableShape> shapesCopy = new ArrayList<>(shapes);
                    // Copied into the field before scheduling because RenderCallable reads it on
                    // the render thread.
                    ShapeRenderer.this.renderMatrix.set(renderMatrix);
                    // RenderCallable draws, RenderResultConsumer publishes the bitmap and marks
                    // shapes RENDERED, ResetStateAction returns unrendered shapes to PENDING.
                    operation = io.reactivex.c.e.e.k.b(new RenderCallable(ShapeRenderer.this, boundsCopy, shapesCopy, scaleFactor))
                            .b(renderScheduler.withThreads(1))
                            .a(minimumDuration, TimeUnit.MILLISECONDS)
                            .a(AndroidSchedulers.a())
                            .a(new RenderResultConsumer(ShapeRenderer.this, shapesCopy, boundsCopy))
                            .a(new ResetStateAction(ShapeRenderer.this, shapesCopy));
                }
                // Kept so the next render or release can dispose it; cleared once the operation
                // succeeds.
                pendingRender = (io.reactivex.a.c) operation.c(new SimpleSingleObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        pendingRender = null;
                        emitter.a();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed render errors the returned Completable.
                        emitter.a(e);
                    }
                });
            }
        });
    }

    @Override
    public final void release() {
        // Cancel first so a pending render is disposed before the bitmap is recycled.
        cancelPending();
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    public final boolean hasValidBitmap() {
        // RenderCallable recycles the old bitmap when the bounds size changes, so isRecycled is
        // checked too.
        return bitmapValid && cachedBitmap != null && !cachedBitmap.isRecycled();
    }

    public final void cancelPending() {
        // Invalidates even when nothing is pending.
        bitmapValid = false;
        if (pendingRender != null) {
            pendingRender.dispose();
            pendingRender = null;
        }
    }
}
