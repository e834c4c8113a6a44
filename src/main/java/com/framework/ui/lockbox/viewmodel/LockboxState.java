/*
 * Holds one folder path and its file list as a value whose equals compares both lists by content.
 */
package com.framework.ui.lockbox.viewmodel;

import com.framework.core.lockbox.model.LockboxFile;

import java.util.List;

public final class LockboxState
{
    /**
     * Current folder path
     */
    public final List<String> path;
    /**
     * Files currently viewed in lockbox
     */
    public final List<LockboxFile> files;

    public static LockboxState of(List<String> path, List<LockboxFile> files)
    {
        return new LockboxState(path, files);
    }

    private LockboxState(List<String> path, List<LockboxFile> files)
    {
        // The lists are kept as given, without copying.
        this.path = path;
        this.files = files;
    }

    public final List<LockboxFile> getFiles()
    {
        return files;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        else if (obj instanceof LockboxState)
        {
            LockboxState state = (LockboxState) obj;
            return this.path.equals(state.path) && this.files.equals(state.files);
        }
        return false;
    }
}
