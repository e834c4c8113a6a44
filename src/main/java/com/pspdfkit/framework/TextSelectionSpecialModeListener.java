package com.pspdfkit.framework;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

/**
 * Listener for text selection start, change and end, on top of TextSelectionManager.
 */
public interface TextSelectionSpecialModeListener extends TextSelectionManager {
    void onTextSelectionStarted(TextSelectionController textSelectionController);
    boolean onTextSelectionChanged(TextSelection textSelection, TextSelection newTextSelection);
    void onTextSelectionEnded(TextSelectionController controller);
}
