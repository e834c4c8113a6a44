/*
 * Declares callbacks, on top of AnnotationManager, for annotation selection, change and update,
 * and for the lifecycle of the creation and editing controllers. Each lifecycle callback receives
 * the controller involved, and onSelectionChanged returns a boolean.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

public interface AnnotationSpecialModeListener extends AnnotationManager {
    void onAnnotationSelected(Annotation annotation);
    /**
     * onAnnotationChanged and onAnnotationUpdated take the same parameters, an annotation plus the
     * zIndexChanged flag.
     */
    void onAnnotationChanged(Annotation annotation, boolean zIndexChanged);
    void onCreationStarted(AnnotationCreationController creationController);
    void onEditingStarted(AnnotationEditingController editingController);
    boolean onSelectionChanged(AnnotationSelectionController selectionController, Annotation annotation, boolean longPress);
    void onAnnotationUpdated(Annotation annotation, boolean zIndexChanged);
    void onCreationEnded(AnnotationCreationController creationController);
    void onEditingEnded(AnnotationEditingController editingController);
    void onCreationPaused(AnnotationCreationController creationController);
    void onEditingPaused(AnnotationEditingController editingController);
    /**
     * Creation declares start, pause, resume and end callbacks, while editing declares start,
     * pause and end.
     */
    void onCreationResumed(AnnotationCreationController creationController);
}
