/*
 * Treats a file name as an image when the MIME type FileUtils reports for it contains the text
 * image; satisfied casts its argument to String.
 */
package com.framework.ui.file_viewer.activity.lockbox.filter;

import com.framework.core.common.filestorage.FileUtils;
import com.framework.core.function.Predicate;

public final class ImageFileFilter implements Predicate {

    @Override
    public final boolean satisfied(Object value) {
        return isImage((String) value);
    }

    public static boolean isImage(String fileName) {
        return FileUtils.getMimeType(fileName)
            .contains("image");
    }
}
