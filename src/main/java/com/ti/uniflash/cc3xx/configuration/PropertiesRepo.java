package com.ti.uniflash.cc3xx.configuration;

/**
 * The property values of one file of the CC31xx session.
 */
public class PropertiesRepo {
	private String filename;

	public PropertiesRepo(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}
}
