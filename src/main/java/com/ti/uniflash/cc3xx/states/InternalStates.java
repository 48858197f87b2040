package com.ti.uniflash.cc3xx.states;

import com.ti.uniflash.session.support.IPropertyStore;

/**
 * The state of the CC31xx session shared by the CC31xx operations and pages.
 */
public enum InternalStates {
	INSTANCE;

	private volatile boolean active;
	private volatile IPropertyStore propStore;

	/** Whether the CC31xx session's page is live. */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public IPropertyStore getPropStore() {
		return propStore;
	}

	public void setPropStore(IPropertyStore store) {
		propStore = store;
	}

	/** Takes the store of a new or opened session. */
	public void initPropStore(IPropertyStore store) {
		propStore = store;
	}
}
