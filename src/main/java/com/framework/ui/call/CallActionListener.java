package com.framework.ui.call;

/**
 * Listener interface for handling call
 * actions from the UI.
 */
public interface CallActionListener
{
    /**
     * Invoked by the dashboard adapter, with no indication of which row was clicked.
     */
    void onDialpadClick();
    void onMicClick();
    void onSpeakerClick();
}
