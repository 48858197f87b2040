package com.ti.uniflash.cc3xx.gui.generator;

import com.ti.uniflash.cc3xx.configuration.PropertiesRepo;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Builds the page of one file of the CC31xx session.
 */
public class CC3xxxCompositeGenerator {
	private Composite parent;

	public CC3xxxCompositeGenerator(Composite parent) {
		this.parent = parent;
	}

	public void setupWithParameter(PropertiesRepo repo, List<String> properties) {
	}
}
