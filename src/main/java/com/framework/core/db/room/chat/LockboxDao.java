/*
 * Contract for storing lockbox file records as id and path pairs: insert, look up paths by id,
 * check a path, delete.
 */
package com.framework.core.db.room.chat;

import com.framework.core.db.room.models.LockboxFile;

import java.util.List;

public interface LockboxDao {
    List<LockboxFile> getAllFiles();

    List<String> getPathsByIds(List<String> ids);

    void insertFile(LockboxFile file);

    boolean hasPath(String path);

    List<String> getAllIds();

    void deleteFilesByIds(List<String> ids);

    void deleteAllFiles();
}
