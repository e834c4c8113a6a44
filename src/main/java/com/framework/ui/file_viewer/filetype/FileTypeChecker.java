/*
 * Static checks on a File: it is a PDF when the type mapped from the extension of its name is
 * FileType.PDF, and it is lockbox-viewable when ViewableFileFilter accepts it.
 */
package com.framework.ui.file_viewer.filetype;

import com.framework.core.common.filestorage.FileUtils;
import com.framework.core.lockbox.filter.FileTypeMapper;
import com.framework.core.lockbox.model.FileType;
import com.framework.ui.file_viewer.activity.lockbox.filter.ViewableFileFilter;

import java.io.File;

public final class FileTypeChecker {

    private final FileTypeMapper detector;

    public FileTypeChecker(FileTypeMapper detector) {
        this.detector = detector;
    }

    public static boolean isPdf(File file) {
        // The extension comes from the file name alone, not from the parent path.
        return FileTypeMapper.getFileType(FileUtils.getExtension(file.getName()))
                == FileType.PDF;
    }

    public static boolean isLockboxViewable(File file) {
        return new ViewableFileFilter()
                .satisfied(file);
    }
}
