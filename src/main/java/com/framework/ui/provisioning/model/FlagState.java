/*
 * Holder for one boolean flag that callers can change later.
 */
package com.framework.ui.provisioning.model;

public final class FlagState {
	public boolean flag;

	public FlagState(boolean flag) {
		this.flag = flag;
	}
}
