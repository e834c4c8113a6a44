/*
 * Reports file events by id: one file retrieved, viewed or lacking free space, or a batch of files
 * deleted.
 */
package com.framework.core.lockbox.eventlogger;

import java.util.List;

public interface EventNotifier {
    void notifyRetrieved(String fileId);
    void notifyDeleted(List<String> filesId);
    void notifyNoFreeSpace(String fileId);
    void notifyViewed(String fileId);
}
