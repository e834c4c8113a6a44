package com.framework.ui.marker;

public final class MarkerImpl implements Marker {

}
