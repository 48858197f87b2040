package com.ti.uniflash.session.support;

/**
 * Creates the handler of a debugger-less device's session from its interface and device names.
 */
public class SessionHandlerFactory {
	public static final String CC3X_INTERFACE = "CC3x Serial(UART) Interface";
	public static final String CC3X_DEVICE = "SimpleLink Wifi CC3100/CC3200";

	/** The session of a CC3100/CC3200 on a serial port (.ucf file). */
	private static class CC3xSessionHandler implements IDeviceSpecificHandler {
		private PropertyStore store = new PropertyStore();

		public void newSession() {
			store = new PropertyStore();
		}

		public void loadSession(String absolutePath) {
			store = PropertyStore.load(absolutePath);
		}

		public void saveSession(String absolutePath) {
			store.save(absolutePath);
		}

		public IPropertyStore getPropertyStore() {
			return store;
		}
	}

	public IDeviceSpecificHandler createDeviceHandler(String interfaceName, String deviceName) {
		if (CC3X_INTERFACE.equals(interfaceName) && CC3X_DEVICE.equals(deviceName))
			return new CC3xSessionHandler();
		throw new IllegalArgumentException("No session support for " + deviceName + " over " + interfaceName + ".");
	}

	/** The handler of the session saved in that file, with the session loaded. */
	public IDeviceSpecificHandler load(String absolutePath) {
		PropertyStore saved = PropertyStore.load(absolutePath);
		IDeviceSpecificHandler handler = createDeviceHandler(saved.getProperty("interface"), saved.getProperty("device"));
		handler.loadSession(absolutePath);
		return handler;
	}
}
