package com.ti.uniflash.cc3xx.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of the CC31xx session.
 */
public class ConfigurationFilesParser {
	private static ConfigurationFilesParser instance;

	public static ConfigurationFilesParser instance() {
		if (instance == null)
			instance = new ConfigurationFilesParser();
		return instance;
	}

	public List<ConfigurationObject> getConfigObjs() {
		return new ArrayList<ConfigurationObject>();
	}

	public ConfigurationObject findConfigObj(String filename) throws Exception {
		for (ConfigurationObject co : getConfigObjs())
			if (co.getFilename().equals(filename))
				return co;
		throw new Exception("No file " + filename + " in the session.");
	}

	public PropertiesRepo generateRepo(String filename) {
		return new PropertiesRepo(filename);
	}
}
