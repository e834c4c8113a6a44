/*
 * Immutable value describing one LockBox entry by full path, name, id and directory flag, with
 * equality and hashing over all four fields.
 */
package com.framework.core.lockbox.model;

public final class LockboxFile {
	
	public final String fullPath;
	public final String name;
	public final String id;
	public final boolean isDirectory;
	
	public LockboxFile(String fullPath, String name, String id, boolean isDirectory) {
		this.fullPath = fullPath;
		this.name = name;
		this.id = id;
		this.isDirectory = isDirectory;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof LockboxFile) {
			final LockboxFile other = (LockboxFile) obj;
			// All four fields are compared, and the strings are dereferenced directly, so equals
			// expects a non-null path, name and id on this instance.
			return this.fullPath.equals(other.fullPath) &&
					this.name.equals(other.name) &&
					this.id.equals(other.id) &&
					this.isDirectory == other.isDirectory;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier chain: field hashes a, b and c with flag true give
		// ((a*31+b)*31+c)*31+1, and null fields count as 0.
		int result = fullPath != null ? fullPath.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (isDirectory ? 1 : 0);
		return result;
	}
	
	@Override
	public String toString() {
		return "LockboxFile{" +
				"fullPath='" + fullPath + '\'' +
				", name='" + name + '\'' +
				", id='" + id + '\'' +
				", isDirectory=" + isDirectory +
				'}';
	}
}
