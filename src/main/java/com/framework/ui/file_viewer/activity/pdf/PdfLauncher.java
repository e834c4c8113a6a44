package com.framework.ui.file_viewer.activity.pdf;

import android.content.Context;
import android.net.Uri;

import com.framework.ui.common.action.Action;

import java.io.File;

/**
 * Opens PdfActivity for a local File by turning it into a file URI and passing along an optional
 * file id. Two launchers are equal, and hash alike, when their files are equal; the file id plays
 * no part.
 */
public final class PdfLauncher implements Action {

    private final File file;
    /**
     * Null with the one-argument constructor, in which case PdfActivity records no lockbox event.
     */
    private String fileId = null;

    public PdfLauncher(File file) {
        this.file = file;
    }

    public PdfLauncher(File file, String fileId) {
        this.file = file;
        this.fileId = fileId;
    }

    @Override
    public final void perform(Context context) {
        final Uri uri = Uri.fromFile(file);
        context.startActivity(PdfActivity.createIntent(context, uri, fileId));
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PdfLauncher)) {
            return false;
        }

        final PdfLauncher otherLauncher = (PdfLauncher) other;
        return file.equals(otherLauncher.file);
    }

    @Override
    public final int hashCode() {
        return file.hashCode();
    }
}
