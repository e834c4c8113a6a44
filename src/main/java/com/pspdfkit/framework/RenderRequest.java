package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;

/**
 * Base class for all render requests.
 */
public abstract class RenderRequest {

    /** Document to render from. */
    public final InternalDocument pageInfo;

    /** Page index starting from zero. */
    public final int pageIndex;

    /** Priority of the rendering operation. */
    public final int priority;

    /** Optional bitmap passed as value here will be reused, otherwise new bitmap will be allocated. */
    public final Bitmap bitmap;

    /** Width of the bitmap for rendering. */
    public final int bitmapWidth;

    /** Height of the bitmap for rendering. */
    public final int bitmapHeight;

    /** Background color of the bitmap. */
    public final int backgroundColor;

    /** Color for highlighting form fields. */
    public final Integer formHighlightColor;

    /** Color for marking required form fields. */
    public final Integer formRequiredColor;

    /** Background color of form fields. */
    public final Integer formBackgroundColor;

    /** If set to true, annotations are drawn, otherwise they aren't. */
    public final boolean drawAnnotations;

    /** If set to true, form fields are drawn, otherwise they aren't. */
    public final boolean drawFormFields;

    /** List of form field object ids whose widgets should be rendered. */
    public final ArrayList<Integer> formFieldIds;

    /** List of annotation types to render. */
    public final ArrayList<AnnotationType> annotationTypes;

    /**
     * Stores every value as given. The two lists are kept by reference, so later changes to them
     * by the caller show up in the request.
     */
    RenderRequest(
            InternalDocument pageInfo, int pageIndex, int priority,
            Bitmap bitmap, int bitmapWidth, int bitmapHeight, int backgroundColor,
            Integer formHighlightColor, Integer formRequiredColor, Integer formBackgroundColor,
            boolean drawAnnotations, boolean drawFormFields,
            ArrayList<Integer> formFieldIds, ArrayList<AnnotationType> annotationTypes) {
        this.pageInfo = pageInfo;
        this.pageIndex = pageIndex;
        this.priority = priority;

        this.bitmap = bitmap;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        this.backgroundColor = backgroundColor;

        // The form colors may be null; they are passed to the form rendering config unchanged.
        this.formHighlightColor = formHighlightColor;
        this.formRequiredColor = formRequiredColor;
        this.formBackgroundColor = formBackgroundColor;

        this.drawAnnotations = drawAnnotations;
        this.drawFormFields = drawFormFields;

        this.formFieldIds = formFieldIds;
        this.annotationTypes = annotationTypes;
    }

    // Base implementation of request builder pattern.
    public static abstract class RenderRequestBuilder<T extends RenderRequest> {

        public final InternalDocument pageInfo;
        public final int pageIndex;

        /**
         * The default priority is 3. The document editor builder's high priority is 10.
         */
        public int priority = 3;
        /**
         * With no bitmap and both sizes left at 0, the render task throws
         * IllegalArgumentException. Set either a bitmap or a positive width and height.
         */
        public Bitmap bitmap = null;
        public int bitmapWidth = 0;
        public int bitmapHeight = 0;
        /**
         * Opaque white has alpha 255, so by default the rendered bitmap is marked as having no
         * alpha.
         */
        public int backgroundColor = Color.WHITE;
        /**
         * The three form colors default to null.
         */
        public Integer formHighlightColor;
        public Integer formRequiredColor;
        public Integer formBackgroundColor;
        /**
         * Annotations and form fields are both off by default.
         */
        public boolean drawAnnotations = false;
        public boolean drawFormFields = false;
        /**
         * Null by default; passed to the native config unchanged.
         */
        public ArrayList<Integer> formFieldIds = null;
        /**
         * Empty by default, so only the types already in the shared list of the render tasks are
         * rendered.
         */
        public ArrayList<AnnotationType> annotationTypes = new ArrayList<>();

        /**
         * The page is fixed when the builder is made; there is no setter for it.
         */
        public RenderRequestBuilder(InternalDocument pageInfo, int pageIndex) {
            this.pageInfo = pageInfo;
            this.pageIndex = pageIndex;
        }

        /** Priority of the rendering operation. */
        public RenderRequestBuilder setPriority(int priority) {
            // Each setter returns the builder itself. Subclasses override the setters so that
            // chained calls keep the subclass type.
            this.priority = priority;
            return this;
        }

        /** Optional bitmap passed as value here will be reused, otherwise new bitmap will be allocated. */
        public RenderRequestBuilder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /** Width of the bitmap for rendering. */
        public RenderRequestBuilder setBitmapWidth(int bitmapWidth) {
            this.bitmapWidth = bitmapWidth;
            return this;
        }

        /** Height of the bitmap for rendering. */
        public RenderRequestBuilder setBitmapHeight(int bitmapHeight) {
            this.bitmapHeight = bitmapHeight;
            return this;
        }

        /** Background color of the bitmap. */
        public RenderRequestBuilder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /** Color for highlighting form fields. */
        public RenderRequestBuilder setFormHighlightColor(Integer formHighlightColor) {
            this.formHighlightColor = formHighlightColor;
            return this;
        }

        /** Color for marking required form fields. */
        public RenderRequestBuilder setFormRequiredColor(Integer formRequiredColor) {
            this.formRequiredColor = formRequiredColor;
            return this;
        }

        /** Background color of form fields. */
        public RenderRequestBuilder setFormBackgroundColor(Integer formBackgroundColor) {
            this.formBackgroundColor = formBackgroundColor;
            return this;
        }

        /** If set to true, annotations are drawn, otherwise they aren't. */
        public RenderRequestBuilder setDrawAnnotations(boolean drawAnnotations) {
            this.drawAnnotations = drawAnnotations;
            return this;
        }

        /** If set to true, form fields are drawn, otherwise they aren't. */
        public RenderRequestBuilder setDrawFormFields(boolean drawFormFields) {
            this.drawFormFields = drawFormFields;
            return this;
        }

        /** List of form field object ids whose widgets should be rendered. */
        public RenderRequestBuilder setFormFieldIds(ArrayList<Integer> formFieldIds) {
            this.formFieldIds = formFieldIds;
            return this;
        }

        /** List of annotation types to render. */
        public RenderRequestBuilder setAnnotationTypes(ArrayList<AnnotationType> annotationTypes) {
            // The list is stored by reference, not copied.
            this.annotationTypes = annotationTypes;
            return this;
        }
    }
}
