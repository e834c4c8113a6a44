package com.framework.ui.marker;

public final class MarkerImpl implements Marker {
    /**
     * The default marker: off.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

}
