/*
 * Wraps java.util.Properties behind synchronized accessors and persists it in the Properties XML
 * format. load returns a new store instead of refilling an existing one.
 */
package com.ti.uniflash.session.support;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The settings of a debugger-less session, kept as a properties XML file.
 */
public class PropertyStore implements IPropertyStore {
	private final Properties properties = new Properties();

	public synchronized String getProperty(String key) {
		return properties.getProperty(key);
	}

	public synchronized void setProperty(String key, String value) {
		// Properties is a Hashtable, which rejects null values, so a null value has to be turned
		// into a removal.
		if (value == null)
			properties.remove(key);
		else
			properties.setProperty(key, value);
	}

	/** Reads a store saved by save(). */
	public static PropertyStore load(String path) {
		PropertyStore store = new PropertyStore();
		try (InputStream in = new FileInputStream(path)) {
			store.properties.loadFromXML(in);
		} catch (IOException e) {
			// loadFromXML throws InvalidPropertiesFormatException, an IOException, for a file that
			// is not in the properties format, so a missing file and a wrong format both end here.
			throw new UncheckedIOException(path + " is not a session file: " + e.getMessage(), e);
		}
		return store;
	}

	public synchronized void save(String path) {
		try (OutputStream out = new FileOutputStream(path)) {
			properties.storeToXML(out, "UniFlash session");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public synchronized String toString() {
		return properties.toString();
	}
}
