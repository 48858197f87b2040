/*
 * Command handler enabled only while the CC31xx session page is active. It runs the same version
 * query, with progress, as the page's Get Version button.
 */
package com.ti.uniflash.cc3xx.commands;

import com.ti.uniflash.cc3xx.commands.composite.ControlsCompositeGenerator;
import com.ti.uniflash.cc3xx.states.InternalStates;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Displays the version information from the device.
 */
public class GetVersion extends AbstractHandler {

	@Override
	public boolean isEnabled() {
		return InternalStates.INSTANCE.isActive();
	}

	@Override
	public Object execute(ExecutionEvent event) {
		ControlsCompositeGenerator.getVersion();
		return null;
	}
}
