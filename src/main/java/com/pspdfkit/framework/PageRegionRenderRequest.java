package com.pspdfkit.framework;

import android.graphics.Bitmap;

import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;

/**
 * Request for rendering a region of a page.
 */
public final class PageRegionRenderRequest extends RenderRequest {

    /**
     * Passed in this order to the native renderPage in the argument slots where full page
     * rendering passes 0, 0, bitmap width and bitmap height.
     */
    public final int regionLeft;
    public final int regionTop;
    public final int regionRight;
    public final int regionBottom;

    /**
     * Package-private, so requests are made through the builder.
     */
    PageRegionRenderRequest(
            InternalDocument pageInfo, int pageIndex, int priority,
            Bitmap bitmap, int bitmapWidth, int bitmapHeight,
            int backgroundColor,
            Integer formHighlightColor, Integer formRequiredColor, Integer formBackgroundColor,
            boolean drawAnnotations, boolean drawFormFields,
            ArrayList<Integer> formFieldIds, ArrayList<AnnotationType> annotationTypes,
            int regionLeft, int regionTop, int regionRight, int regionBottom) {
        super(
            pageInfo, pageIndex, priority,
            bitmap, bitmapWidth, bitmapHeight, backgroundColor,
            formHighlightColor, formRequiredColor, formBackgroundColor,
            drawAnnotations, drawFormFields,
            formFieldIds, annotationTypes);

        this.regionLeft = regionLeft;
        this.regionTop = regionTop;
        this.regionRight = regionRight;
        this.regionBottom = regionBottom;
    }

    /**
     * Builder for region requests. The region is set through its public fields, not through
     * setters.
     */
    public static final class PageRegionRenderRequestBuilder extends RenderRequestBuilder<PageRegionRenderRequest> {
        /**
         * Each bound defaults to 0, so a region left unset is passed as 0, 0, 0, 0.
         */
        public int regionLeft;
        public int regionTop;
        public int regionRight;
        public int regionBottom;

        public PageRegionRenderRequestBuilder(InternalDocument pageInfo, int pageIndex) {
            // The page is fixed when the builder is made.
            super(pageInfo, pageIndex);
        }

        /**
         * Set the priority of the rendering operation.
         * @param priority the priority
         * @return PageRegionRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final PageRegionRenderRequestBuilder setPriority(int priority) {
            // These overrides narrow the return type so chaining keeps this builder type.
            super.setPriority(priority);
            return this;
        }

        /**
         * Optional bitmap passed as value here will be reused, otherwise new bitmap will be allocated.
         * @param bitmap the bitmap to reuse
         * @return PageRegionRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final PageRegionRenderRequestBuilder setBitmap(Bitmap bitmap) {
            super.setBitmap(bitmap);
            return this;
        }

        /**
         * Width of the bitmap for rendering.
         * @param bitmapWidth the width of the bitmap
         * @return PageRegionRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final PageRegionRenderRequestBuilder setBitmapWidth(int bitmapWidth) {
            super.setBitmapWidth(bitmapWidth);
            return this;
        }

        /**
         * Height of the bitmap for rendering.
         * @param bitmapHeight the height of the bitmap
         * @return PageRegionRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final PageRegionRenderRequestBuilder setBitmapHeight(int bitmapHeight) {
            super.setBitmapHeight(bitmapHeight);
            return this;
        }

        /**
         * Sets the background color of the rendering operation.
         * @param backgroundColor background color for rendering operation.
         * @return PageRegionRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final PageRegionRenderRequestBuilder setBackgroundColor(int backgroundColor) {
            super.setBackgroundColor(backgroundColor);
            return this;
        }

        /**
         * Sets the form field highlight color of the rendering operation.
         * @param formHighlightColor form field highlight color.
         * @return PageRegionRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final PageRegionRenderRequestBuilder setFormHighlightColor(Integer formHighlightColor) {
            super.setFormHighlightColor(formHighlightColor);
            return this;
        }

        /**
         * Sets the form field background color of the rendering operation.
         * @param formBackgroundColor form field background color.
         * @return PageRegionRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final PageRegionRenderRequestBuilder setFormBackgroundColor(Integer formBackgroundColor) {
            super.setFormBackgroundColor(formBackgroundColor);
            return this;
        }

        /**
         * If set to true, annotations are drawn, otherwise they aren't.
         * @param drawAnnotations whether annotations are drawn
         * @return PageRegionRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final PageRegionRenderRequestBuilder setDrawAnnotations(boolean drawAnnotations) {
            super.setDrawAnnotations(drawAnnotations);
            return this;
        }

        /**
         * If set to true, form fields are drawn, otherwise they aren't.
         * @param drawFormFields whether form fields are drawn
         * @return PageRegionRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final PageRegionRenderRequestBuilder setDrawFormFields(boolean drawFormFields) {
            super.setDrawFormFields(drawFormFields);
            return this;
        }

        /**
         * Set only if you want to render specific form fields and not all.
         * @param formFieldIds list of form field internal ids.
         * @return PageRegionRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final PageRegionRenderRequestBuilder setFormFieldIds(ArrayList<Integer> formFieldIds) {
            // Stored by reference; the list is passed to the native config unchanged.
            super.setFormFieldIds(formFieldIds);
            return this;
        }

        /**
         * Sets the annotation types to render.
         * @param annotationTypes List of annotation types to be rendered.
         * @return PageRegionRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final PageRegionRenderRequestBuilder setAnnotationTypes(ArrayList<AnnotationType> annotationTypes) {
            super.setAnnotationTypes(annotationTypes);
            return this;
        }

        /**
         * Sets the form required color of the rendering operation.
         * @param formRequiredColor form required color.
         * @return PageRegionRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final RenderRequestBuilder setFormRequiredColor(Integer formRequiredColor) {
            // Sets the field directly and returns the base builder type, so a chain continues on
            // the base type after this call.
            this.formRequiredColor = formRequiredColor;
            return this;
        }

        /**
         * Builds PageRegionRenderRequest.
         * @return PageRegionRenderRequest configured with parameters set in this builder.
         */
        public final PageRegionRenderRequest build() {
            // The region bounds are copied from the public fields at build time, so setting them
            // afterwards does not change this request.
            return new PageRegionRenderRequest(
                    pageInfo, pageIndex, priority,
                    bitmap, bitmapWidth, bitmapHeight, backgroundColor,
                    formHighlightColor, formRequiredColor, formBackgroundColor,
                    drawAnnotations, drawFormFields, formFieldIds, annotationTypes,
                    regionLeft, regionTop, regionRight, regionBottom);
        }
    }
}
