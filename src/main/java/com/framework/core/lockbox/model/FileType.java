package com.framework.core.lockbox.model;

/**
 * All LockBox file types model
 */
public enum FileType {
	/**
	 * UNKNOWN is what FileTypeMapper returns for any extension it does not map.
	 */
	PDF, PNG, TIF, JPG, TXT, UNKNOWN;
}
