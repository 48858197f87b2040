package com.ti.uniflash.session.support;

/**
 * Creates, loads and saves the session of one kind of debugger-less device.
 */
public interface IDeviceSpecificHandler {
	/** Starts a session with the device's defaults. */
	void newSession();

	/** Fills the session from a file. */
	void loadSession(String absolutePath);

	void saveSession(String absolutePath);

	IPropertyStore getPropertyStore();
}
