package com.ti.uniflash.cc3xx.configuration;

import java.util.List;

/**
 * One file of the CC31xx device's file system, with the names of its properties.
 */
public class ConfigurationObject {
	private String filename;
	private boolean systemFile;
	private List<String> properties;

	public ConfigurationObject(String filename, boolean systemFile, List<String> properties) {
		this.filename = filename;
		this.systemFile = systemFile;
		this.properties = properties;
	}

	public String getFilename() {
		return filename;
	}

	public boolean isSystemFile() {
		return systemFile;
	}

	public List<String> getProperties() {
		return properties;
	}
}
