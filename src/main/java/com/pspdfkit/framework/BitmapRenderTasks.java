/*
 * Renders a full page, a page region or a document editor page into a bitmap. Each method wraps
 * its work in a callback passed to v.a and passes the result through b with the document's render
 * scheduler for the request's priority. All three take the same steps: wrap the request's bitmap
 * in ReusableBitmap, lock on it, stop early if the emitter is disposed, merge the shared
 * annotation types with the request's types, build a NativePageRenderingConfig, render, set the
 * bitmap's alpha flag, check disposal again and hand the bitmap to emitter.a. Only bitmaps that
 * ReusableBitmap took from the pool are released back, on disposal or failure.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeAnnotationType;
import com.pspdfkit.framework.jni.NativeFormRenderingConfig;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;

import java.util.ArrayList;
import java.util.Collections;

import io.reactivex.v;
import io.reactivex.w;
import io.reactivex.y;

/**
 * Holds only static members; the one shared state is the annotationTypes list, which each render
 * copies before adding to it.
 */
public class BitmapRenderTasks {
    /**
     * Annotation types given to every render config. The list holds NOTE; each render passes its
     * own copy of it with the request's types added, so the shared list itself never changes.
     */
    private static final ArrayList<NativeAnnotationType> annotationTypes =
        new ArrayList<>(Collections.singletonList(NativeAnnotationType.NOTE));

    /**
     * Renders a full page.
     *
     * @param renderRequest Full page render request.
     * @return Emits the full page bitmap.
     */
    public static v<Bitmap> renderFullPage2(final FullPageRenderRequest renderRequest) {
        // Taken when renderFullPage2 is called, not when the callback runs, so the waiting time
        // measured inside the callback covers the delay between the two.
        final long startTime = System.currentTimeMillis();
        // Fetched once per call, outside the callback; only the cached branch below uses its
        // nativeCache.
        final RenderCache documentHandle = LibraryInit.getRenderCache();

        // Nothing in this callback runs when renderFullPage2 is called, so pool bitmaps are
        // acquired only once the callback runs.
        return v.a(new y<Bitmap>() {
            @Override
            public final void subscribe(w<Bitmap> emitter) throws Exception {
                // For example, a call at 1000 ms whose callback starts at 1040 ms gives 40 ms.
                final long queueWaitingTime = System.currentTimeMillis() - startTime;
                // Construction throws IllegalArgumentException before any pool bitmap is acquired
                // when no bitmap is given and a size is 0 or less, or when the given bitmap's size
                // differs from the request's width and height.
                final ReusableBitmap reusable =
                    new ReusableBitmap(
                        renderRequest.bitmap,
                        renderRequest.bitmapWidth,
                        renderRequest.bitmapHeight
                    );

                // Must come before the synchronized block, because synchronizing on a null
                // reference throws NullPointerException.
                if (reusable.bitmap == null) {
                    throw new IllegalStateException("Attempted to use recycled bitmap.");
                }

                // Locking on the bitmap object makes this render exclusive with any other code
                // that synchronizes on the same bitmap.
                synchronized (reusable.bitmap) {
                    // The field is read again once the lock is held.
                    if (reusable.bitmap == null) {
                        throw new IllegalStateException("Attempted to use recycled bitmap.");
                    }

                    // Disposed before rendering: the render is skipped, a pool bitmap goes back to
                    // the pool and the field is nulled, while a caller's bitmap is left untouched.
                    if (emitter.isDisposed()) {
                        if (reusable.ownsBitmap) {
                            LibraryInit.getBitmapPool().releaseBitmap(reusable.bitmap);
                            reusable.bitmap = null;
                        }
                        return;
                    }

                    // Converts the request's public AnnotationType list into the native types the
                    // render config takes.
                    final ArrayList<NativeAnnotationType> converted =
                        Converters.annotationTypesToNativeAnnotationTypes(renderRequest.annotationTypes);
                    assert converted != null;
                    // Adds the requested annotation types to this render's copy of the shared list.
                    final ArrayList<NativeAnnotationType> renderTypes = new ArrayList<>(annotationTypes);
                    for (NativeAnnotationType annotationType : converted) {
                        // The contains check keeps each type in the list only once.
                        if (!renderTypes.contains(annotationType)) {
                            renderTypes.add(annotationType);
                        }
                    }

                    // The form colors go into the nested config in highlight, background, required
                    // order, which differs from the highlight, required, background order of the
                    // request constructor; swapping them changes which color is drawn where.
                    final NativePageRenderingConfig config = new NativePageRenderingConfig(
                        renderRequest.backgroundColor,
                        new NativeFormRenderingConfig(
                            renderRequest.formHighlightColor,
                            renderRequest.formBackgroundColor,
                            renderRequest.formRequiredColor
                        ),
                        true,
                        renderRequest.formFieldIds,
                        renderTypes,
                        true,
                        renderRequest.drawFormFields,
                        renderRequest.drawAnnotations,
                        false,
                        true,
                        (byte) 0,
                        true,
                        Color.alpha(renderRequest.backgroundColor) < 255,
                        false);

                    // Taken after the config is built, so the reported rendering time covers only
                    // the native render and the steps after it.
                    final long renderStartTime = System.currentTimeMillis();
                    synchronized (reusable.bitmap) {
                        try {
                        // With the cache, the key comes from the document id and page index, so
                        // every cached render of the same page of the same document uses the same
                        // key.
                        if (renderRequest.useCache) {
                            final InternalDocument pageInfo = renderRequest.pageInfo;
                            final int pageIndex = renderRequest.pageIndex;

                            pageInfo
                                .getPage(pageIndex)
                                .nativePage
                                .renderPageWithCache(
                                    reusable.bitmap,
                                    documentHandle.nativeCache,
                                    RenderCache.getCacheKey(pageInfo.documentId, pageIndex),
                                    config);
                        } else {
                            // Without the cache, the whole bitmap from 0, 0 to its width and
                            // height is rendered.
                            renderRequest.pageInfo
                                .getPage(renderRequest.pageIndex)
                                .nativePage
                                .renderPage(
                                    reusable.bitmap,
                                    0,
                                    0,
                                    reusable.bitmap.getWidth(),
                                    reusable.bitmap.getHeight(),
                                    config);
                        }
                        } catch (Exception e) {
                            // A pool bitmap goes back to the pool when rendering fails.
                            if (reusable.ownsBitmap) {
                                LibraryInit.getBitmapPool().releaseBitmap(reusable.bitmap);
                                reusable.bitmap = null;
                            }
                            // Rethrown after cleanup so the failure still leaves the callback; a
                            // caller's own bitmap is never released here.
                            throw e;
                        }
                    }

                    // Marks the bitmap translucent only when the background alpha is below 255:
                    // Color.WHITE (alpha 255) gives false, 0x80FFFFFF (alpha 128) gives true; the
                    // config above gets the same test.
                    reusable.bitmap.setHasAlpha(Color.alpha(renderRequest.backgroundColor) < 255);

                    // Checked again because disposal can happen while the render runs; a pool
                    // bitmap is then released instead of being passed to emitter.a.
                    if (emitter.isDisposed()) {
                        if (reusable.ownsBitmap) {
                            LibraryInit.getBitmapPool().releaseBitmap(reusable.bitmap);
                            reusable.bitmap = null;
                        }
                        return;
                    }

                    // Render report text; it is built but not output.
                    new StringBuilder("renderFullPage() report: [queue_waiting_time = ").append(queueWaitingTime)
                        .append("ms, total_rendering_time = ")
                        .append(System.currentTimeMillis() - renderStartTime).append("ms, priority = ").append(renderRequest);
                }

                // Last check outside the lock, since every path above that nulls the field returns
                // or throws first.
                if (reusable.bitmap == null) {
                    throw new IllegalStateException("Attempted to use recycled bitmap.");
                }

                // A pool bitmap passed on here is not released in this method.
                emitter.a(reusable.bitmap);
            }
        }).b(renderRequest.pageInfo.getRenderScheduler(renderRequest.priority));
    }

    /**
     * Renders a region of a page.
     *
     * @param renderRequest Page region render request.
     * @return Emits the page region bitmap.
     */
    public static v<Bitmap> renderPageRegion2(final PageRegionRenderRequest renderRequest) {
        // As in renderFullPage2, the waiting time is measured from this call to the start of the
        // callback.
        final long startTime = System.currentTimeMillis();

        // Unlike renderFullPage2, no render cache is fetched, since this path never renders with
        // the cache.
        return v.a(new y<Bitmap>() {
            @Override
            public final void subscribe(w<Bitmap> emitter) throws Exception {
                final long queueWaitingTime = System.currentTimeMillis() - startTime;
                final ReusableBitmap reusable = new ReusableBitmap(
                    renderRequest.bitmap,
                    renderRequest.bitmapWidth,
                    renderRequest.bitmapHeight
                );

                if (reusable.bitmap == null) {
                    throw new IllegalStateException("Attempted to use recycled bitmap.");
                }

                // The same lock, disposal check and pool release rules as the full page render
                // apply to this region render.
                synchronized (reusable.bitmap) {
                    if (reusable.bitmap == null) {
                        throw new IllegalStateException("Attempted to use recycled bitmap.");
                    }

                    if (emitter.isDisposed()) {
                        if (reusable.ownsBitmap) {
                            LibraryInit.getBitmapPool().releaseBitmap(reusable.bitmap);
                            reusable.bitmap = null;
                        }
                        return;
                    }

                    final ArrayList<NativeAnnotationType> converted =
                        Converters.annotationTypesToNativeAnnotationTypes(renderRequest.annotationTypes);
                    assert converted != null;
                    // Each render merges into its own copy, so concurrent renders never change the
                    // shared annotationTypes list.
                    final ArrayList<NativeAnnotationType> renderTypes = new ArrayList<>(annotationTypes);
                    for (NativeAnnotationType annotationType : converted) {
                        if (!renderTypes.contains(annotationType)) {
                            renderTypes.add(annotationType);
                        }
                    }

                    // Built with the same fixed arguments as the full page config; only the render
                    // call below differs.
                    final NativePageRenderingConfig config = new NativePageRenderingConfig(
                        renderRequest.backgroundColor,
                        new NativeFormRenderingConfig(
                            renderRequest.formHighlightColor,
                            renderRequest.formBackgroundColor,
                            renderRequest.formRequiredColor
                        ),
                        true,
                        renderRequest.formFieldIds,
                        renderTypes,
                        true,
                        renderRequest.drawFormFields,
                        renderRequest.drawAnnotations,
                        false,
                        true,
                        (byte) 0,
                        true,
                        Color.alpha(renderRequest.backgroundColor) < 255,
                        false);

                    final long renderStartTime = System.currentTimeMillis();
                    synchronized (reusable.bitmap) {
                        try {
                        // The request's region bounds are passed where the full page path passes
                        // 0, 0 and the bitmap size; they are forwarded unchecked.
                        renderRequest.pageInfo
                            .getPage(renderRequest.pageIndex)
                            .nativePage
                            .renderPage(
                                reusable.bitmap,
                                renderRequest.regionLeft,
                                renderRequest.regionTop,
                                renderRequest.regionRight,
                                renderRequest.regionBottom,
                                config);
                        } catch (Exception e) {
                            // On failure a pool bitmap is released and nulled before the exception
                            // is rethrown.
                            if (reusable.ownsBitmap) {
                                LibraryInit.getBitmapPool().releaseBitmap(reusable.bitmap);
                                reusable.bitmap = null;
                            }
                            throw e;
                        }
                    }

                    // Same alpha rule as the full page render: a background alpha below 255 makes
                    // the bitmap translucent.
                    reusable.bitmap.setHasAlpha(Color.alpha(renderRequest.backgroundColor) < 255);

                    // Disposal during the region render releases a pool bitmap instead of passing
                    // it on.
                    if (emitter.isDisposed()) {
                        if (reusable.ownsBitmap) {
                            LibraryInit.getBitmapPool().releaseBitmap(reusable.bitmap);
                            reusable.bitmap = null;
                        }
                        return;
                    }

                    // Render report text; it is built but not output.
                    new StringBuilder("renderPageRegion() report: [queue_waiting_time = ").append(queueWaitingTime)
                        .append("ms, total_rendering_time = ")
                        .append(System.currentTimeMillis() - renderStartTime).append("ms, priority = ").append(renderRequest);
                }

                if (reusable.bitmap == null) {
                    throw new IllegalStateException("Attempted to use recycled bitmap.");
                }

                // Reached only when the bitmap was neither released nor nulled above.
                emitter.a(reusable.bitmap);
            }
        }).b(renderRequest.pageInfo.getRenderScheduler(renderRequest.priority));
    }

    /**
     * Renders a page of a document editor.
     *
     * @param renderRequest Document editor render request.
     * @return Emits the document editor page bitmap.
     */
    public static v<Bitmap> renderDocumentEditorPage2(final DocumentEditorRenderRequest renderRequest) {
        // Same flow as the other two renders, but the page comes from the request's document
        // editor rather than from the document's page.
        final long startTime = System.currentTimeMillis();
        // pageInfo is still needed here, because the scheduler passed to b comes from
        // renderRequest.pageInfo.
        return v.a(new y<Bitmap>() {
            @Override
            public final void subscribe(w<Bitmap> emitter) throws Exception {
                final long queueWaitingTime = System.currentTimeMillis() - startTime;
                final ReusableBitmap reusable = new ReusableBitmap(
                    renderRequest.bitmap,
                    renderRequest.bitmapWidth,
                    renderRequest.bitmapHeight
                );

                if (reusable.bitmap == null) {
                    throw new IllegalStateException("Attempted to use recycled bitmap.");
                }

                synchronized (reusable.bitmap) {
                    if (reusable.bitmap == null) {
                        throw new IllegalStateException("Attempted to use recycled bitmap.");
                    }

                    // A disposed emitter means the editor render is skipped, and only a bitmap
                    // that came from the pool is returned to it.
                    if (emitter.isDisposed()) {
                        if (reusable.ownsBitmap) {
                            LibraryInit.getBitmapPool().releaseBitmap(reusable.bitmap);
                            reusable.bitmap = null;
                        }
                        return;
                    }

                    final ArrayList<NativeAnnotationType> converted =
                        Converters.annotationTypesToNativeAnnotationTypes(renderRequest.annotationTypes);
                    assert converted != null;
                    final ArrayList<NativeAnnotationType> renderTypes = new ArrayList<>(annotationTypes);
                    for (NativeAnnotationType annotationType : converted) {
                        if (!renderTypes.contains(annotationType)) {
                            renderTypes.add(annotationType);
                        }
                    }

                    // The config takes the same form colors, annotation types and flags as the
                    // other two renders.
                    final NativePageRenderingConfig config = new NativePageRenderingConfig(
                        renderRequest.backgroundColor,
                        new NativeFormRenderingConfig(
                            renderRequest.formHighlightColor,
                            renderRequest.formBackgroundColor,
                            renderRequest.formRequiredColor
                        ),
                        true,
                        renderRequest.formFieldIds,
                        renderTypes,
                        true,
                        renderRequest.drawFormFields,
                        renderRequest.drawAnnotations,
                        false,
                        true,
                        (byte) 0,
                        true,
                        Color.alpha(renderRequest.backgroundColor) < 255,
                        false);

                    final long renderStartTime = System.currentTimeMillis();
                    synchronized (reusable.bitmap) {
                        try {
                        // The editor renders the page at pageIndex into the whole bitmap; no
                        // region or cache is passed.
                        renderRequest.documentEditor.render(
                            renderRequest.pageIndex,
                            reusable.bitmap,
                            config
                        );
                        } catch (Exception e) {
                            // Cleanup on failure matches the other two renders.
                            if (reusable.ownsBitmap) {
                                LibraryInit.getBitmapPool().releaseBitmap(reusable.bitmap);
                                reusable.bitmap = null;
                            }
                            throw e;
                        }
                    }

                    reusable.bitmap.setHasAlpha(Color.alpha(renderRequest.backgroundColor) < 255);

                    // Disposal after the editor render frees a pool bitmap in the same way.
                    if (emitter.isDisposed()) {
                        if (reusable.ownsBitmap) {
                            LibraryInit.getBitmapPool().releaseBitmap(reusable.bitmap);
                            reusable.bitmap = null;
                        }
                        return;
                    }

                    // Render report text; it is built but not output.
                    new StringBuilder("renderDocumentEditorPage() report: [queue_waiting_time = ").append(queueWaitingTime)
                        .append("ms, total_rendering_time = ")
                        .append(System.currentTimeMillis() - renderStartTime).append("ms, priority = ").append(renderRequest);
                }

                if (reusable.bitmap == null) {
                    throw new IllegalStateException("Attempted to use recycled bitmap.");
                }

                // The rendered editor page bitmap is passed to emitter.a.
                emitter.a(reusable.bitmap);
            }
        }).b(renderRequest.pageInfo.getRenderScheduler(renderRequest.priority));
    }

    /**
     * Holds the bitmap to render into.
     *
     * If a bitmap is provided, its size must match the requested width and height. Otherwise a bitmap of the
     * requested size is acquired from the bitmap pool; only such an acquired bitmap is released back to the pool.
     * Throws if the size parameters don't fit.
     */
    static final class ReusableBitmap {
        /**
         * Set to null after it is released, so the null checks in the render callbacks throw
         * instead of using a released bitmap.
         */
        private Bitmap bitmap;
        /**
         * True only when the bitmap came from the pool; every release in the render callbacks
         * checks this flag first.
         */
        private final boolean ownsBitmap;

        ReusableBitmap(Bitmap bitmap, int bitmapWidth, int bitmapHeight) {
            if (bitmap == null) {
                // For example, no bitmap with width 0 and height 400 throws, while 400 by 400
                // acquires a new pool bitmap.
                if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                    throw new IllegalArgumentException(
                        "Reusable bitmap is not provided and at least one of size parameters is less or equal to 0.");
                }
                this.bitmap = LibraryInit.getBitmapPool().acquireBitmap(bitmapWidth, bitmapHeight);
                ownsBitmap = true;
            } else {
                // For example, a given 512 by 512 bitmap with requested width 512 and height 256
                // throws; the size must match exactly.
                if (bitmap.getWidth() != bitmapWidth || bitmap.getHeight() != bitmapHeight) {
                    throw new IllegalArgumentException(
                        "Reusable bitmap size doesn't conform to width and height parameters!");
                }
                ownsBitmap = false;
                this.bitmap = bitmap;
            }
        }
    }
}
