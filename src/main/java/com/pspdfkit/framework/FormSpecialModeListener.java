package com.pspdfkit.framework;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.controller.FormEditingController;
import com.pspdfkit.ui.special_mode.manager.FormManager;

/**
 * An internal listener interface for form editing events.
 */
public interface FormSpecialModeListener extends FormManager {
    /**
     * Called when a form element has been selected.
     *
     * @param formElement The selected form element.
     */
    void onFormElementSelected(FormElement formElement);

    /**
     * Called when a form element has been deselected.
     *
     * @param formElement The deselected form element.
     */
    void onFormElementDeselected(FormElement formElement);

    /**
     * Called when a form element has changed.
     *
     * @param formElement  The changed form element.
     * @param fromLibrary  Flag passed along with the change.
     */
    void onFormElementChanged(FormElement formElement, boolean fromLibrary);

    /**
     * Called when the form editing begins.
     * @param controller the {@link FormEditingController}.
     */
    void onFormEditingStarted(FormEditingController controller);

    /**
     * Called when the form edit mode pauses.
     * @param formEditingController the {@link FormEditingController}.
     */
    void onFormEditingPaused(FormEditingController formEditingController);

    /**
     * Called when the form edit mode has ended.
     * @param formEditingController the {@link FormEditingController} which finished.
     */
    void onFormEditingEnded(FormEditingController formEditingController);

    /**
     * A query rather than a callback: it returns whether the given form element may be selected.
     * The other members here only report events.
     */
    boolean isFormElementSelectable(FormElement element);
}
