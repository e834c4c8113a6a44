package com.pspdfkit.framework;

import android.graphics.Bitmap;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.NativeDocumentEditor;

import java.util.ArrayList;

/**
 * Request for rendering a page of a document editor.
 */
public final class DocumentEditorRenderRequest extends RenderRequest {
    /**
     * A document editor to render a page from.
     */
    public final NativeDocumentEditor documentEditor;

    /**
     * Unlike the other requests, this constructor is public. The document editor is stored next to
     * the common fields.
     */
    public DocumentEditorRenderRequest(
            InternalDocument pageInfo, int pageIndex, int priority,
            Bitmap bitmap, int bitmapWidth, int bitmapHeight,
            int backgroundColor,
            Integer formHighlightColor, Integer formRequiredColor, Integer formBackgroundColor,
            boolean drawAnnotations, boolean drawFormFields,
            ArrayList<Integer> formFieldIds, ArrayList<AnnotationType> annotationTypes,
            NativeDocumentEditor documentEditor) {
        // pageInfo is still required, because the render task takes its scheduler from it.
        super(pageInfo, pageIndex, priority,
            bitmap, bitmapWidth, bitmapHeight, backgroundColor,
            formHighlightColor, formRequiredColor, formBackgroundColor,
            drawAnnotations, drawFormFields,
            formFieldIds, annotationTypes);

        // The render task calls render on this editor, so a null editor fails with
        // NullPointerException when the task runs.
        this.documentEditor = documentEditor;
    }

    /**
     * The editor and page are both fixed when the builder is made.
     */
    public static final class DocumentEditorRenderRequestBuilder extends RenderRequestBuilder<DocumentEditorRenderRequest> {
        public final NativeDocumentEditor documentEditor;

        public DocumentEditorRenderRequestBuilder(
                InternalDocument pageInfo,
                int pageIndex,
                NativeDocumentEditor documentEditor) {
            super(pageInfo, pageIndex);
            // Kept final, so one builder always targets one document editor.
            this.documentEditor = documentEditor;
        }

        /**
         * Sets the priority of the rendering operation to 10.
         */
        public final DocumentEditorRenderRequestBuilder useHighPriority() {
            // Uses 10 instead of the default 3.
            super.setPriority(10);
            return this;
        }

        /**
         * Optional bitmap passed as value here will be reused, otherwise new bitmap will be allocated.
         *
         * @param bitmap Bitmap to be reused.
         * @return DocumentEditorRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final DocumentEditorRenderRequestBuilder setBitmap(Bitmap bitmap) {
            // These overrides only narrow the return type so chaining keeps this builder type.
            super.setBitmap(bitmap);
            return this;
        }

        /**
         * Width of the bitmap for rendering.
         *
         * @param bitmapWidth Width value for the bitmap to be created.
         * @return DocumentEditorRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final DocumentEditorRenderRequestBuilder setBitmapWidth(int bitmapWidth) {
            super.setBitmapWidth(bitmapWidth);
            return this;
        }

        /**
         * Height of the bitmap for rendering.
         *
         * @param bitmapHeight Height value for the bitmap to be created.
         * @return DocumentEditorRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final DocumentEditorRenderRequestBuilder setBitmapHeight(int bitmapHeight) {
            super.setBitmapHeight(bitmapHeight);
            return this;
        }

        /**
         * Background color of the bitmap.
         *
         * @param backgroundColor Color of the bitmap background.
         * @return DocumentEditorRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final DocumentEditorRenderRequestBuilder setBackgroundColor(int backgroundColor) {
            super.setBackgroundColor(backgroundColor);
            return this;
        }

        /**
         * Color for highlighting form fields.
         *
         * @param formHighlightColor Form highlight color for form fields.
         * @return DocumentEditorRenderRequestBuilder for command chaining.
         */
        @Override
        public final DocumentEditorRenderRequestBuilder setFormHighlightColor(Integer formHighlightColor) {
            super.setFormHighlightColor(formHighlightColor);
            return this;
        }

        /**
         * Color for marking required form fields.
         *
         * @param formRequiredColor Form required color for form fields.
         * @return DocumentEditorRenderRequestBuilder for command chaining.
         */
        @Override
        public final DocumentEditorRenderRequestBuilder setFormRequiredColor(Integer formRequiredColor) {
            super.setFormRequiredColor(formRequiredColor);
            return this;
        }

        /**
         * If set to true, annotations are drawn, otherwise they aren't.
         *
         * @param drawAnnotations If set to true document annotations should be rendered.
         * @return DocumentEditorRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final DocumentEditorRenderRequestBuilder setDrawAnnotations(boolean drawAnnotations) {
            super.setDrawAnnotations(drawAnnotations);
            return this;
        }

        /**
         * If set to true, form fields are drawn, otherwise they aren't.
         *
         * @param drawFormFields If set to true document form fields should be rendered.
         * @return DocumentEditorRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final DocumentEditorRenderRequestBuilder setDrawFormFields(boolean drawFormFields) {
            super.setDrawFormFields(drawFormFields);
            return this;
        }

        /**
         * Sets the annotation types to render.
         *
         * @param annotationTypes List of annotation types that should be rendered.
         * @return DocumentEditorRenderRequestBuilder itself for chaining other calls.
         */
        @Override
        public final DocumentEditorRenderRequestBuilder setAnnotationTypes(ArrayList<AnnotationType> annotationTypes) {
            super.setAnnotationTypes(annotationTypes);
            return this;
        }

        @Override
        public final RenderRequestBuilder setFormFieldIds(ArrayList formFieldIds) {
            // Returns the base builder type, so a chain continues on the base type after this
            // call. The raw ArrayList is not checked as a list of Integer at compile time.
            return super.setFormFieldIds(formFieldIds);
        }

        @Override
        public final RenderRequestBuilder setPriority(int priority) {
            // Also returns the base builder type; useHighPriority keeps this builder type.
            return super.setPriority(priority);
        }
    }
}
