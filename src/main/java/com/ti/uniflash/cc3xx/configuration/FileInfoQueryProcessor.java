package com.ti.uniflash.cc3xx.configuration;

import com.ti.uniflash.session.support.IPropertyStore;

/**
 * Finds the value of a session property in the session's store.
 */
public class FileInfoQueryProcessor {
	private String prop;
	private IPropertyStore store;

	public FileInfoQueryProcessor(String prop, IPropertyStore store) {
		this.prop = prop;
		this.store = store;
	}

	public String findValue() {
		return store == null ? null : store.getProperty(prop);
	}
}
