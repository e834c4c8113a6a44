package com.framework.ui.marker;

public interface Marker {
}
