package com.ti.uniflash.cc3xx.configuration;

import com.ti.uniflash.cc3xx.states.InternalStates;
import com.ti.uniflash.session.support.IPropertyStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The files of the CC31xx session: the device's system files, from the descriptor cc3xxx.properties,
 * followed by the files the user added to the session (store key "userFiles", comma separated).
 * A file's property is the session property "file:property".
 */
public class ConfigurationFilesParser {
	public static final String USER_FILES = "userFiles";

	private static ConfigurationFilesParser instance;

	private final Properties descriptor = new Properties();
	private final List<String> systemFiles;
	private final List<String> properties;

	private ConfigurationFilesParser() throws IOException {
		try (InputStream in = ConfigurationFilesParser.class.getResourceAsStream("cc3xxx.properties")) {
			descriptor.load(in);
		}
		systemFiles = Arrays.asList(descriptor.getProperty("files").split("\\s+"));
		properties = Arrays.asList(descriptor.getProperty("properties").split("\\s+"));
	}

	public static synchronized ConfigurationFilesParser instance() {
		if (instance == null) {
			try {
				instance = new ConfigurationFilesParser();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	/** The files the user added to the current session, in the order they were added. */
	public List<String> getUserFiles() {
		IPropertyStore store = InternalStates.INSTANCE.getPropStore();
		String files = store == null ? null : store.getProperty(USER_FILES);
		return files == null || files.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(files.split(",")));
	}

	public List<ConfigurationObject> getConfigObjs() {
		List<ConfigurationObject> objs = new ArrayList<ConfigurationObject>();
		for (String file : systemFiles)
			objs.add(new ConfigurationObject(file, true, properties));
		for (String file : getUserFiles())
			objs.add(new ConfigurationObject(file, false, properties));
		return objs;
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

	/** The default of a session property ("file:property" for a file's property), or null. */
	public String getDefault(String prop) {
		int colon = prop.lastIndexOf(':');
		if (colon < 0)
			return descriptor.getProperty("default." + prop);
		String name = prop.substring(colon + 1);
		return descriptor.getProperty(prop.substring(0, colon) + "." + name, descriptor.getProperty("default." + name));
	}

	public String getLabel(String property) {
		return descriptor.getProperty("label." + property, property);
	}
}
