/*
 * Accepts a File when the text filter passes its bare name or the image filter passes its absolute
 * path; the image check runs only when the text check fails.
 */
package com.framework.ui.file_viewer.activity.lockbox.filter;

import com.framework.core.function.Predicate;

import java.io.File;

public final class ViewableFileFilter implements Predicate {

    @Override
    public final boolean satisfied(Object value) {
        return isViewable((File) value);
    }

    public static boolean isViewable(File file) {
        return new TextFileFilter().satisfied(file.getName()) ||
               new ImageFileFilter().satisfied(file.getAbsolutePath());
    }
}
