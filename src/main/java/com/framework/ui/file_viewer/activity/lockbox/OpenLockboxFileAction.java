/*
 * Action that launches the lockbox viewer for a file path with an optional file id. Two actions
 * are equal when their paths are equal and the id is ignored. path must not be null, because
 * equals and hashCode dereference it.
 */
package com.framework.ui.file_viewer.activity.lockbox;

import android.content.Context;
import android.content.Intent;

import com.framework.ui.common.action.Action;

public final class OpenLockboxFileAction implements Action {

    /**
     * This stays null with the one-argument constructor, so the viewer then records no open event.
     */
    private String fileId = null;
    private final String path;

    public OpenLockboxFileAction(String path) {
        this.path = path;
    }

    public OpenLockboxFileAction(String path, String fileId) {
        this.path = path;
        this.fileId = fileId;
    }

    @Override
    public void perform(final Context context) {
        final Intent intent = LockboxFileViewerActivity.createIntent(context, fileId, path);
        context.startActivity(intent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof OpenLockboxFileAction) {
            OpenLockboxFileAction other = (OpenLockboxFileAction) o;
            return path.equals(other.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

}
