/*
 * Holds one downloaded file as its name, relative LockBox path, recipient token and raw bytes,
 * compared and hashed by value including the array contents.
 */
package com.framework.core.lockbox.model;

import java.util.Arrays;

/**
 * Lockbox file with content in the form of a byte array
 */
public final class LockboxFileContent {
	
	public final String name;
	public final String path;
	public final String token;
	public final byte[] content;
	
	public LockboxFileContent(String name, String path, String token, byte[] content) {
		this.name = name;
		this.path = path;
		this.token = token;
		this.content = content;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof LockboxFileContent) {
			final LockboxFileContent other = (LockboxFileContent) obj;
			// Arrays.equals compares the bytes, so two instances holding separate but identical
			// arrays are equal.
			return this.name.equals(other.name)
					&& this.path.equals(other.path)
					&& this.token.equals(other.token)
					&& Arrays.equals(this.content, other.content);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// The three strings are hashed through Arrays.hashCode, which accepts nulls, and the
		// array's content hash is added, so equal contents give equal hashes, matching equals.
		return 31 * Arrays.hashCode(new Object[] {name, path, token}) + Arrays.hashCode(content);
	}
	
	@Override
	public String toString() {
		return "LockboxFileContent{" +
				"name='" + name + '\'' +
				", path='" + path + '\'' +
				", token='" + token + '\'' +
				", content=" + Arrays.toString(content) +
				'}';
	}
}
