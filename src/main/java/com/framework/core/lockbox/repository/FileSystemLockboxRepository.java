/*
 * Manages LockBox files on local storage. It writes downloaded content under the lockbox root,
 * deletes files by relative path, checks a configured size limit and copies external files into an
 * internal lockbox folder. Writes and deletes pass their resolved target through isInsideDir and
 * refuse any path whose canonical form leaves the lockbox root. saveFile and deleteFilesAtPaths
 * are package-private and are called by LockboxSync in the same package.
 */
package com.framework.core.lockbox.repository;

import com.framework.core.common.filestorage.FileIOException;
import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.common.filestorage.FileUtils;
import com.framework.core.common.filestorage.read.FileStorage;
import com.framework.core.common.filestorage.write.FileStorageCache;
import com.framework.core.lockbox.model.LockboxFileContent;
import com.framework.core.logging.Logger;
import com.framework.core.session.ConfigRepository;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Controls file cache on local storage
 */
public final class FileSystemLockboxRepository {
	
	private final FileStorageManager storageRoot;
	private final FileStorageCache internalWriter;
	private final FileStorage fileReader;
	private final FileStorageCache fileWriter;
	private final ConfigRepository settings;
	private final Logger logger;
	
	public FileSystemLockboxRepository(FileStorageManager storageRoot, FileStorageCache internalWriter, FileStorage fileReader, FileStorageCache fileWriter, ConfigRepository settings, Logger logger) {
		this.storageRoot = storageRoot;
		this.internalWriter = internalWriter;
		this.fileReader = fileReader;
		this.fileWriter = fileWriter;
		this.settings = settings;
		this.logger = logger;
	}
	
	/**
	 * @return true if save was successful
	 */
	final boolean saveFile(LockboxFileContent file) {
		String fileName = file.name;
		String fileRelativePath = file.path;
		// The relative path is appended with no separator added, so a root of /data/lb and a path
		// of /Root/a give /data/lb/Root/a, and the file name then becomes a child of that folder.
		String fileAbsolutePath = getLockboxDir() + fileRelativePath;
		logger.info("FileSystemLockboxRepository", "saveFile file name = " + fileName + " file relative path = " + fileRelativePath + " file absolute path = " + fileAbsolutePath);
		byte[] content = file.content;
		File root = new File(fileAbsolutePath);
		File out = new File(root, fileName);
		// The check runs on the final file before any directory is created, so a path or name
		// whose .. segments escape the root leads to nothing being written.
		if (!isInsideDir(new File(getLockboxDir()), out)) {
			logger.info("FileSystemLockboxRepository", "saveFile -> file path is outside of the lockbox directory");
			return false;
		}
		try {
			root.mkdirs();
			// Any existing file with the same name is removed first, so the new content replaces
			// it.
			if (out.exists()) {
				out.delete();
			}
			fileWriter.write(content, out);
			logger.info("FileSystemLockboxRepository", "saveFile -> file successfuly saved");
			return true;
		} catch (FileIOException e) {
			logger.error("FileSystemLockboxRepository", "Failed to save file on disk", e);
			return false;
		}
	}
	
	public final boolean hasSpaceFor(long contentSize) {
		// With no stored limit the maximum is 0, so content fits only when its size plus the
		// measured folder size is 0.
		long maxSize = settings.preferences.getLong("max_lockbox_size", 0L);
		long occupiedByLockbox = FileUtils.getFolderSize(new File(getLockboxDir()));
		return occupiedByLockbox + contentSize <= maxSize;
	}
	
	final void deleteFilesAtPaths(List<String> paths) {
		logger.info("FileSystemLockboxRepository", "deleteFilesAtPaths paths = " + paths);
		for (String path : paths) {
			File file = new File(getLockboxDir() + "/" + path);
			if (!isInsideDir(new File(getLockboxDir()), file)) {
				logger.info("FileSystemLockboxRepository", "deleteFilesAtPaths -> path is outside of the lockbox directory " + path);
				continue;
			}
			logger.info("FileSystemLockboxRepository", "deleteFilesAtPaths -> deleting file " + file.getAbsolutePath());
			if (!file.delete()) {
				logger.info("FileSystemLockboxRepository", "deleteFilesAtPaths -> failed to delete file");
			}
			File parentFolder = file.getParentFile();
			// After each deletion the immediate parent folder is removed when it has no entries,
			// and a null listFiles result also counts as empty.
			if (parentFolder != null && (parentFolder.listFiles() == null || parentFolder.listFiles().length == 0)) {
				parentFolder.delete();
			}
		}
	}
	
	public final File copyToInternalStorage(String extFilePath) {
		File extFile = new File(extFilePath);
		String fileName = extFile.getName();
		String fileAbsolutePath = storageRoot.getInternalRoot() + "/lockbox";
		FileUtils.createDirectory(fileAbsolutePath);
		String intFilePath = fileAbsolutePath + "/" + fileName;
		File intFile = new File(intFilePath);
		try {
			byte[] content = fileReader.read(extFile);
			internalWriter.write(content, intFile);
		} catch (FileIOException e) {
			logger.error(getClass().getSimpleName(), "Error copy to internal storage", e);
			return null;
		}
		// The target File is returned only when reading and writing succeeded; otherwise null is
		// returned.
		return intFile;
	}
	
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			// The trailing separator stops a sibling such as /data/lb2/x from matching the base
			// /data/lb. Canonical paths resolve .. segments, so /data/lb/../x is rejected.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be made canonical is treated as outside.
			return false;
		}
	}
	
	public final String getLockboxDir() {
		String path = storageRoot.getLockboxRoot();
		// The root is passed to FileUtils.createDirectory on every call before it is returned.
		FileUtils.createDirectory(path);
		return path;
	}
	
	public final String getDownloadDir() {
		String path = storageRoot.getDownloadRoot();
		FileUtils.createDirectory(path);
		return path;
	}
}
