package com.framework.ui.lockbox.binding;

import com.framework.core.lockbox.model.LockboxFile;
import com.framework.ui.lockbox.viewmodel.LockboxState;

import io.reactivex.Observable;

import java.util.List;

/**
 * Every input is turned into a full folder path from the root, with the empty list meaning the
 * root folder. The caller lists whatever path comes out.
 */
public interface PathListContract
{
    /**
     * Combine all inputs that change the current path into a single stream of paths
     * @param states current lockbox states
     * @param reloadRequests requests to reload the current path
     * @param refreshEvents refresh events of the lockbox, reloading the current path
     * @param parentRequests requests to go up to the parent folder
     * @param fileSelectRequests files selected from the list; selected folders are entered
     * @return combined path lists
     */
    Observable<List<String>> combine(
            Observable<LockboxState> states,
            Observable<Object> reloadRequests,
            Observable<Object> refreshEvents,
            Observable<Object> parentRequests,
            Observable<LockboxFile> fileSelectRequests);
}
