package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Paint;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.utils.PageRect;

/**
 * Base class for anything drawn on a page.
 */
public class AnnotationPageRect {

    protected final Annotation annotation;
    protected final PageRect pageRect;
    private final Paint paint;

    /** Constructor that takes the annotation and its bounding box. */
    public AnnotationPageRect(final Annotation annotation) {
        this.annotation = annotation;
        // The page rect is built once, from the bounding box at construction.
        this.pageRect = new PageRect(annotation.getBoundingBox());
        this.paint = null;
    }

    /** Update the screen coordinates of the rect based on the given matrix. */
    public final void updateScreenRect(final Matrix mat) {
        // Updates the same object that getPageRect returns, so callers holding it see the new
        // screen coordinates.
        pageRect.updateScreenRect(mat);
    }

    /** Returns the page rect. */
    public final PageRect getPageRect() {
        return pageRect;
    }

    /** Returns the annotation. */
    public final Annotation getAnnotation() {
        return annotation;
    }

    /**
     * @return Returns whether this annotation rect represents an active UI element.
     */
    public boolean isActive() { return false; }

    /**
     * Handles an event from the given event bus.
     *
     * @param event The event bus.
     * @return Whether or not the event was handled.
     */
    public boolean handleEvent(final EventBus event) {
        // The base type handles no event.
        return false;
    }

    /**
     * @return Whether this object can be selected.
     */
    public boolean isSelectable() {
        // Selecting, resizing and being active are all off in the base type.
        return false;
    }

    /**
     * Check if this object can be resized.
     *
     * @return whether this object can be resized.
     */
    public boolean isResizable() {
        return false;
    }
}
