package com.framework.ui.marker;

public interface Marker {
    /**
     * Whether the feature this marker stands for (the privacy policy entry of the settings) is on.
     */
    boolean isEnabled();
}
