package com.ti.uniflash.cc3xx.commands;

import com.ti.uniflash.cc3xx.commands.composite.ControlsCompositeGenerator;
import com.ti.uniflash.cc3xx.states.InternalStates;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Brings up the dialog for controlling how to format the device, then formats it.
 */
public class Format extends AbstractHandler {

	@Override
	public boolean isEnabled() {
		return InternalStates.INSTANCE.isActive();
	}

	@Override
	public Object execute(ExecutionEvent event) {
		ControlsCompositeGenerator.format();
		return null;
	}
}
