package com.ti.uniflash.session.support;

/**
 * Creates the handler of a debugger-less device's session.
 */
public class SessionHandlerFactory {

	public IDeviceSpecificHandler createDeviceHandler(String interfaceName, String deviceName) {
		throw new IllegalArgumentException("No session support for " + deviceName + " over " + interfaceName);
	}

	public IDeviceSpecificHandler load(String absolutePath) {
		throw new IllegalArgumentException("No session support for " + absolutePath);
	}
}
