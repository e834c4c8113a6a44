/*
 * Turns four input streams into one stream of folder paths, where each path is a list of folder
 * names from the root. Every input is paired with the latest state through withLatestFrom, so any
 * input that arrives before states has emitted produces nothing. Reloads and refreshes emit the
 * current path unchanged. Parent requests drop the last segment, and selected folders add their
 * own name.
 */
package com.framework.ui.lockbox.binding;

import com.framework.core.function.Pair;
import com.framework.core.lockbox.model.LockboxFile;
import com.framework.ui.lockbox.viewmodel.LockboxState;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines reloads, parent requests and folder selections into path lists
 */
public final class PathListCombiner implements PathListContract
{
    @Override
    public final Observable<List<String>> combine(
            Observable<LockboxState> states,
            Observable<Object> reloadRequests,
            Observable<Object> refreshEvents,
            Observable<Object> parentRequests,
            Observable<LockboxFile> fileSelectRequests)
    {
        Observable reloads = reloadRequests
                .withLatestFrom(states, PathListCombiner::extractPaths);

        Observable refreshes = refreshEvents
                .withLatestFrom(states, PathListCombiner::extractPathsAlt);

        // The hasPaths filter runs before parentPaths, so a parent request at the root emits
        // nothing.
        Observable parents = parentRequests
                .withLatestFrom(states, PathListCombiner::selectState)
                .filter((Predicate<LockboxState>) this::hasPaths)
                .map(this::parentPaths);

        // The folder check runs before the pairing, so plain files never reach appendPath and
        // leave the path as it is.
        Observable folders = fileSelectRequests
                .filter((Predicate<LockboxFile>) PathListCombiner::isFolder)
                .withLatestFrom(states, Pair::new)
                .map(this::appendPath);

        // The merged stream emits paths in the order their inputs arrive, whichever source they
        // come from.
        return reloads.mergeWith(refreshes).mergeWith(parents).mergeWith(folders);
    }

    private static List extractPaths(Object event, LockboxState state) throws Exception {
        return state.path;
    }

    private static List extractPathsAlt(Object event, LockboxState state) throws Exception {
        return state.path;
    }

    private static LockboxState selectState(Object selected, LockboxState current) throws Exception {
        return current;
    }

    /**
     * For example, ["docs","tax"] gives ["docs"]; subList returns a view backed by the state's
     * list, not a copy.
     */
    private List parentPaths(LockboxState path) throws Exception {
        List<String> paths = path.path;
        if (paths.isEmpty())
            return paths;
        else
            return paths.subList(0, paths.size() - 1);
    }

    private static boolean isFolder(LockboxFile lockboxFile) throws Exception {
        return lockboxFile.isDirectory;
    }

    private List appendPath(Pair<LockboxFile, LockboxState> fileSelectRequest) throws Exception {
        List<String> currentPath = fileSelectRequest.second.path;
        LockboxFile selectedItem = fileSelectRequest.first;
        // The path is copied before the name is added, so the current state's list stays
        // unchanged; for example, ["docs"] plus folder "tax" gives ["docs","tax"].
        List<String> appended = new ArrayList<>(currentPath);
        appended.add(selectedItem.name);
        return appended;
    }

    private boolean hasPaths(LockboxState state) {
        return !state.path.isEmpty();
    }
}
