package com.ti.uniflash.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class MultiLoadDialog extends Dialog {
	protected Composite curParent;
	protected Table t;
	
	protected MultiLoadComposite fMultiLoadComposite;
	public MultiLoadDialog(Shell parent) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		curParent = parent;
		Composite comp = (Composite) super.createDialogArea(parent);
		
		getShell().setText("MultiLoad");
		
		Composite multiLoadComposite = new Composite(comp, SWT.NONE);
		fMultiLoadComposite = new MultiLoadComposite(multiLoadComposite);
		fMultiLoadComposite.initComposite();
		multiLoadComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		getShell().setMinimumSize(853, 480);
		return comp;
	}
	
	public void dispose() {
		if (fMultiLoadComposite != null) {
			fMultiLoadComposite.dispose();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		curParent = parent;
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			super.buttonPressed(buttonId);
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		}
		
		dispose();
	}

}
