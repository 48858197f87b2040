/*
 * Command handler enabled only while the CC31xx session page is active. It opens the same name
 * dialog and runs the same add-file operation as the page's Add File button.
 */
package com.ti.uniflash.cc3xx.commands;

import com.ti.uniflash.cc3xx.commands.composite.ControlsCompositeGenerator;
import com.ti.uniflash.cc3xx.states.InternalStates;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Adds a new file to the file system list.
 */
public class AddFile extends AbstractHandler {

	@Override
	public boolean isEnabled() {
		return InternalStates.INSTANCE.isActive();
	}

	@Override
	public Object execute(ExecutionEvent event) {
		ControlsCompositeGenerator.addFile();
		return null;
	}
}
