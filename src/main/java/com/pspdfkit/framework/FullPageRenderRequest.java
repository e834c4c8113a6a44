package com.pspdfkit.framework;

import android.graphics.Bitmap;

import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;

/**
 * Full page rendering request.
 */
public final class FullPageRenderRequest extends RenderRequest {
    /**
     * This is specific to full page rendering operation only. Determines if rendering operation should use cache.
     */
    public final boolean useCache;

    /**
     * Package-private, so requests are made through the builder.
     */
    FullPageRenderRequest(
            InternalDocument pageInfo, int pageIndex, int priority,
            Bitmap bitmap, int bitmapWidth, int bitmapHeight,
            int backgroundColor,
            Integer formHighlightColor, Integer formRequiredColor, Integer formBackgroundColor,
            boolean drawAnnotations, boolean drawFormFields,
            ArrayList<Integer> formFieldIds, ArrayList<AnnotationType> annotationTypes,
            boolean useCache) {
        super(
            pageInfo, pageIndex, priority,
            bitmap, bitmapWidth, bitmapHeight, backgroundColor,
            formHighlightColor, formRequiredColor, formBackgroundColor,
            drawAnnotations, drawFormFields,
            formFieldIds, annotationTypes);
        // When true, the page renders through the shared render cache. When false, the whole page
        // renders directly into the bitmap.
        this.useCache = useCache;
    }

    /**
     * Builder for full page render requests. This builder creates request for full page rendering conforming to provided parameters.
     */
    public static final class FullPageRenderRequestBuilder extends RenderRequest.RenderRequestBuilder<FullPageRenderRequest> {
        /**
         * The cache is on by default. Change it through this public field, since the builder has
         * no setter for it.
         */
        public boolean useCache = true;

        public FullPageRenderRequestBuilder(InternalDocument pageInfo, int pageIndex) {
            super(pageInfo, pageIndex);
        }

        /** Priority of the rendering operation. */
        @Override
        public final FullPageRenderRequestBuilder setPriority(int priority) {
            super.setPriority(priority);
            return this;
        }

        /** Optional bitmap passed as value here will be reused, otherwise new bitmap will be allocated. */
        @Override
        public final FullPageRenderRequestBuilder setBitmap(Bitmap bitmap) {
            super.setBitmap(bitmap);
            return this;
        }

        /** Width of the bitmap for rendering. */
        @Override
        public final FullPageRenderRequestBuilder setBitmapWidth(int bitmapWidth) {
            super.setBitmapWidth(bitmapWidth);
            return this;
        }

        /** Height of the bitmap for rendering. */
        @Override
        public final FullPageRenderRequestBuilder setBitmapHeight(int bitmapHeight) {
            super.setBitmapHeight(bitmapHeight);
            return this;
        }

        /** Background color of the bitmap. */
        @Override
        public final FullPageRenderRequestBuilder setBackgroundColor(int backgroundColor) {
            super.setBackgroundColor(backgroundColor);
            return this;
        }

        /** Background color of form fields. */
        @Override
        public final FullPageRenderRequestBuilder setFormBackgroundColor(Integer formBackgroundColor) {
            super.setFormBackgroundColor(formBackgroundColor);
            return this;
        }

        /** Color for highlighting form fields. */
        @Override
        public final FullPageRenderRequestBuilder setFormHighlightColor(Integer formHighlightColor) {
            super.setFormHighlightColor(formHighlightColor);
            return this;
        }

        /** Color for marking required form fields. */
        @Override
        public final RenderRequestBuilder setFormRequiredColor(Integer formRequiredColor) {
            // Sets the field directly and returns the base builder type, so a chain continues on
            // the base type after this call.
            this.formRequiredColor = formRequiredColor;
            return this;
        }

        /** If set to true, annotations are drawn, otherwise they aren't. */
        @Override
        public final FullPageRenderRequestBuilder setDrawAnnotations(boolean drawAnnotations) {
            super.setDrawAnnotations(drawAnnotations);
            return this;
        }

        /** If set to true, form fields are drawn, otherwise they aren't. */
        @Override
        public final FullPageRenderRequestBuilder setDrawFormFields(boolean drawFormFields) {
            super.setDrawFormFields(drawFormFields);
            return this;
        }

        /** List of form field object ids whose widgets should be rendered. */
        @Override
        public final FullPageRenderRequestBuilder setFormFieldIds(ArrayList<Integer> formFieldIds) {
            super.setFormFieldIds(formFieldIds);
            return this;
        }

        /** List of annotation types to render. */
        @Override
        public final FullPageRenderRequestBuilder setAnnotationTypes(ArrayList<AnnotationType> annotationTypes) {
            super.setAnnotationTypes(annotationTypes);
            return this;
        }

        /**
         * Builds FullPageRenderRequest for use with rendering operations.
         *
         * @return FullPageRenderRequest configured with parameters set in this builder.
         */
        public final FullPageRenderRequest build() {
            // The lists are passed by reference, so changing them after build also changes the
            // built request.
            return new FullPageRenderRequest(
                pageInfo, pageIndex, priority,
                bitmap, bitmapWidth, bitmapHeight, backgroundColor,
                formHighlightColor, formRequiredColor, formBackgroundColor,
                drawAnnotations, drawFormFields, formFieldIds, annotationTypes,
                useCache);
        }
    }
}
