package com.ti.uniflash.cc3xx.configuration;

import com.ti.uniflash.cc3xx.states.InternalStates;

/**
 * The property values of one file of the CC31xx session, read from and written to the session.
 */
public class PropertiesRepo {
	private String filename;

	public PropertiesRepo(String filename) {
		this.filename = filename;
	}

	public String get(String property) {
		return new FileInfoQueryProcessor(filename + ":" + property, InternalStates.INSTANCE.getPropStore()).findValue();
	}

	public void set(String property, String value) {
		new FileInfoUpdateProcessor(filename + ":" + property, value).setValue();
	}

	public String getLabel(String property) {
		return ConfigurationFilesParser.instance().getLabel(property);
	}
}
