package com.ti.uniflash.cc3xx.configuration;

import com.ti.uniflash.session.support.IPropertyStore;

/**
 * Finds the value of a session property in the session's store, else its default.
 */
public class FileInfoQueryProcessor {
	private String prop;
	private IPropertyStore store;

	public FileInfoQueryProcessor(String prop, IPropertyStore store) {
		this.prop = prop;
		this.store = store;
	}

	public String findValue() {
		String value = store == null ? null : store.getProperty(prop);
		return value != null ? value : ConfigurationFilesParser.instance().getDefault(prop);
	}
}
