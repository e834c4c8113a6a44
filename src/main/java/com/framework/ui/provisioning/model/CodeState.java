/*
 * Immutable holder for one integer code, fixed at construction.
 */
package com.framework.ui.provisioning.model;

public final class CodeState {
	public final int code;

	public CodeState(int code) {
		this.code = code;
	}
}
