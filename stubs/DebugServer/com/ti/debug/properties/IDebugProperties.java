/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.properties;

import com.ti.debug.engine.events.types.StringEvent;

/** The debug properties of one core. */
public interface IDebugProperties {
	IProperties getRootMenuElements();

	IProperty getProperty(String id);

	String saveSettings();

	void loadSettings(String settings);

	void restoreDefault();

	StringEvent onDisableStatusChanged();

	StringEvent onPropertyValueChanged();
}
