/*
 * Sets up each workbench window. It supplies the menu bar advisor, sets the size, chrome and title
 * in preWindowOpen before the window's controls exist, and creates the debug console in
 * postWindowOpen once the window is open.
 */
package com.ti.uniflash;

import com.ti.uniflash.views.UniflashDebugConsole;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	@Override
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// The first size is 1280 by 860 pixels; since save and restore is off, every start uses
		// it.
		configurer.setInitialSize(new Point(1280, 860));
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(false);
		// The title is the SWT application name, so it follows whatever name the display was
		// given.
		configurer.setTitle(Display.getAppName());
	}

	@Override
	public void postWindowOpen() {
		// the console is there from the start (it must be created on the UI thread)
		UniflashDebugConsole.getInstance();
	}
}
