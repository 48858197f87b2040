package com.ti.uniflash.cc3xx.configuration;

import com.ti.uniflash.cc3xx.states.InternalStates;
import com.ti.uniflash.session.support.IPropertyStore;

/**
 * Writes a session property into the store of the current CC31xx session.
 */
public class FileInfoUpdateProcessor {
	private String prop;
	private String value;

	public FileInfoUpdateProcessor(String prop, String value) {
		this.prop = prop;
		this.value = value;
	}

	public void setValue() {
		IPropertyStore store = InternalStates.INSTANCE.getPropStore();
		if (store != null)
			store.setProperty(prop, value);
	}
}
