package com.framework.permission;

/**
 * The answer to one permission request: whether it was granted and whether the system would show
 * a rationale for it.
 */
public final class PermissionResult {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public PermissionResult(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
