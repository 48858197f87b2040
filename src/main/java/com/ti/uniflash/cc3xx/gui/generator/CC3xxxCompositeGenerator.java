package com.ti.uniflash.cc3xx.gui.generator;

import com.ti.uniflash.cc3xx.configuration.PropertiesRepo;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Builds the page of one file of the CC31xx session: an editor per property, whose changes go to the session.
 */
public class CC3xxxCompositeGenerator {
	private Composite parent;

	public CC3xxxCompositeGenerator(Composite parent) {
		this.parent = parent;
	}

	/** A check box for a true/false property, else a label and a text field. */
	public void setupWithParameter(final PropertiesRepo repo, List<String> properties) {
		parent.setLayout(new GridLayout(2, false));
		for (final String property : properties) {
			String value = repo.get(property);
			if ("true".equals(value) || "false".equals(value)) {
				final Button check = new Button(parent, SWT.CHECK);
				check.setText(repo.getLabel(property));
				check.setSelection(Boolean.parseBoolean(value));
				check.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
				check.addListener(SWT.Selection, e -> repo.set(property, Boolean.toString(check.getSelection())));
			} else {
				new Label(parent, SWT.NONE).setText(repo.getLabel(property) + ":");
				final Text text = new Text(parent, SWT.BORDER);
				text.setText(value == null ? "" : value);
				text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				text.addListener(SWT.Modify, e -> repo.set(property, text.getText()));
			}
		}
	}
}
