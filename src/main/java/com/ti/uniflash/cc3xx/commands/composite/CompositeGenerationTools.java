/*
 * Builds SWT buttons for a parent that uses GridLayout.
 */
package com.ti.uniflash.cc3xx.commands.composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Helpers for the CC31xx pages.
 */
public class CompositeGenerationTools {

	public static Button createButton(Composite parent, int style, String text, int hSpan, int vSpan) {
		Button button = new Button(parent, style);
		button.setText(text);
		GridData data = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, hSpan, vSpan);
		// The width is at least 120 pixels so short labels get buttons of equal width; longer text
		// widens it, e.g. a natural width of 150 stays 150.
		data.widthHint = Math.max(120, button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		button.setLayoutData(data);
		return button;
	}
}
