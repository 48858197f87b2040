/*
 * Serves as the base for the special panels shown in the main view: a static factory picks a
 * subclass from a view type string, and initComposite builds that panel once into the parent
 * composite. Subclasses add their widgets in buildComposite and can use the shared helpers, each
 * of which creates a widget, sets its text and gives it horizontal fill across the requested
 * column span.
 */
package com.ti.uniflash.dialogs;

import com.ti.uniflash.dialogs.special.SitaraFlashConfigComposite;
import com.ti.uniflash.dialogs.special.SitaraFlashDevicesListComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

//Abstract class for the special composite widget extension
public abstract class MainViewSpecialComposite
{		
	protected Point fDefaultSize;
		
	protected Composite parent;
	protected Composite comp;
	protected int style;

	public static MainViewSpecialComposite CreateMainViewSpecialComposite(
			Composite specialComposite, String viewType, int style)
	{
		MainViewSpecialComposite mvsComp = null;
		
		// Only these two exact strings are matched; any other view type returns null, so callers
		// must check the result.
		if (viewType.compareTo("Flash Servers Configuration") == 0)
			mvsComp = new SitaraFlashConfigComposite(specialComposite, style);
		else if (viewType.compareTo("List of Devices") == 0)
			mvsComp = new SitaraFlashDevicesListComposite(specialComposite, style);
		return mvsComp;
	}
	
	// Function initializes the composite widget and returns a reference to it
	public Composite initComposite()
	{
		// Returns null while no parent is set, and on repeat calls returns the built composite
		// without building it again.
		if(parent == null) 
			return null;
		if(comp != null) 
			return comp;
		comp = parent;
		// Runs after comp is assigned, so subclasses add their widgets to comp.
		buildComposite();
		
		//Set minimum size for dialog
		comp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		comp.getShell().setMinimumSize(comp.getSize());
		return comp;
	}
	
	public void setDefaultSize(Point size)
	{
		fDefaultSize = size;
	}
	
	protected Label createLabel(Composite parent, int sytle, String name, int span)
	{
		Label label = new Label(parent, sytle);
		label.setText(name);
		GridData connectionLabelData = new GridData(GridData.FILL_HORIZONTAL);
		connectionLabelData.horizontalSpan = span;
		label.setLayoutData(connectionLabelData);
		return label;
	}
	
	protected Combo createCombo(Composite parent, int sytle, String[] list, int span)
	{
		Combo combo = new Combo(parent, sytle);
		GridData comboData = new GridData(GridData.FILL_HORIZONTAL);
		comboData.horizontalSpan = span;
		combo.setLayoutData(comboData);
		// The list must hold at least one string because list[0] is read first. That string
		// becomes the shown text, and then all strings, including it, are added as entries.
		combo.setText(list[0]);
		for(String s : list)
			combo.add(s);
		return combo;
	}
	
	protected Text createText(Composite parent, int sytle, String name, int span, boolean editable)
	{
		Text text = new Text(parent, sytle);
		text.setText(name);
		text.setEditable(editable);
		GridData connectionLabelData = new GridData(GridData.FILL_HORIZONTAL);
		connectionLabelData.horizontalSpan = span;
		text.setLayoutData(connectionLabelData);
		return text;
	}
	
	protected Button createButton(Composite parent, int sytle, String name, int span)
	{
		Button button = new Button(parent, sytle);
		button.setText(name);
		GridData browseButtonData = new GridData(GridData.FILL_HORIZONTAL);
		browseButtonData.horizontalSpan = span;
		button.setLayoutData(browseButtonData);
		return button;
	}
	
	protected abstract void buildComposite();
}
