package com.ti.uniflash.session.support;

/**
 * The settings of a debugger-less session, as keys and values.
 */
public interface IPropertyStore {
	String getProperty(String key);

	/** Sets the value; null removes the key. */
	void setProperty(String key, String value);
}
