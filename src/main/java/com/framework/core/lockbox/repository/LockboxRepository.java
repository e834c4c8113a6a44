/*
 * Keeps the database index of stored LockBox files through LockboxDao, mapping each file's token
 * to its full path and reading the rows back as LockboxFile values.
 */
package com.framework.core.lockbox.repository;

import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.common.filestorage.FileUtils;
import com.framework.core.db.room.chat.LockboxDao;
import com.framework.core.lockbox.model.LockboxFile;
import com.framework.core.lockbox.model.LockboxFileContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Associates files with full path and their tokens
 */
public final class LockboxRepository {
	
	public final LockboxDao dao;
	private final FileStorageManager fileStorage;
	
	public LockboxRepository(LockboxDao dao, FileStorageManager fileStorage) {
		this.dao = dao;
		this.fileStorage = fileStorage;
	}
	
	public final void addFile(LockboxFileContent file) {
		String id = file.token;
		String name = file.name;
		String path = file.path;
		// The stored row uses the file token as its id and the path plus "/" plus the name as its
		// path, so /Root/a and x.pdf give /Root/a/x.pdf.
		String fullPath = path + "/" + name;
		com.framework.core.db.room.models.LockboxFile entity = new com.framework.core.db.room.models.LockboxFile();
		entity.id = id;
		entity.path = fullPath;
		dao.insertFile(entity);
	}
	
	public final List<LockboxFile> listFiles() {
		List<LockboxFile> result = new ArrayList<>();
		List<com.framework.core.db.room.models.LockboxFile> rows = dao.getAllFiles();
		for (com.framework.core.db.room.models.LockboxFile row : rows) {
			String fullPath = row.path;
			String fileName = FileUtils.getFileName(fullPath);
			String id = row.id;
			// Rows hold only a path and an id, so every listed entry is built as a non-directory.
			boolean isDirectory = false;
			result.add(new LockboxFile(fullPath, fileName, id, isDirectory));
		}
		return result;
	}
	
	public final List<String> getUnusedPaths(List<String> ids) {
		return dao.getPathsByIds(ids);
	}
	
	public final void removeFiles(List<String> ids) {
		dao.deleteFilesByIds(ids);
	}
	
	/**
	 * Joins the given directories into a path below "/Root"
	 */
	public static String toRootPath(List<String> dirs) {
		// For dirs a and b the result is /Root/a/b, and an empty list gives just /Root.
		StringBuilder sb = new StringBuilder("/Root");
		for (String dir : dirs) {
			sb.append('/').append(dir);
		}
		return sb.toString();
	}
}
