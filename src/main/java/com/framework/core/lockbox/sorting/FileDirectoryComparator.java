/*
 * Orders File objects with directories ahead of regular files, and falls back to File.compareTo
 * path order otherwise.
 */
package com.framework.core.lockbox.sorting;

import java.io.File;
import java.util.Comparator;

/**
 * Files comparator. Will put directories before files.
 */
public final class FileDirectoryComparator implements Comparator {
	
	@Override
	public final int compare(Object o1, Object o2) {
		File file1 = (File) o1;
		File file2 = (File) o2;
		
		if (file1.isDirectory() && file2.isFile())
			return -1;
		if (file1.isFile() && file2.isDirectory())
			return 1;
		// Two entries of the same kind, or entries that are neither a file nor a directory, are
		// ordered by path.
		return file1.compareTo(file2);
	}
}
