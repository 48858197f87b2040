package com.ti.uniflash.cc3xx.commands.composite;

import org.eclipse.swt.widgets.Composite;

/**
 * Builds the CC31xx setup and control page.
 */
public class ControlsCompositeGenerator {
	private Composite parent;
	private IRunOpWithProgress runHandler;
	private IGUIRefreshListener refreshListener;

	public ControlsCompositeGenerator(Composite parent) {
		this.parent = parent;
	}

	public void setRunWithProgHandler(IRunOpWithProgress handler) {
		runHandler = handler;
	}

	public void setGuiRefreshListener(IGUIRefreshListener listener) {
		refreshListener = listener;
	}

	public void generate() {
	}
}
