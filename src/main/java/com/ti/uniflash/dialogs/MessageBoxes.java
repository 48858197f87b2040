/*
 * Shows SWT message boxes, optionally echoing the message to the debug console first. Each call
 * opens the box and waits until the user closes it; the forms without a title argument use "Error"
 * as the title.
 */
package com.ti.uniflash.dialogs;

import com.ti.uniflash.views.UniflashDebugConsole;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class MessageBoxes {
	/* these types are defined in SWT:
	 *  ICON_ERROR (Error icon)
	 *  ICON_INFORMATION (Information icon)
	 *  ICON_QUESTION (Question icon)
	 *  ICON_WARNING (Warning icon)
	 */
	public static void createConsoleOutputMsgBox(final String errMsg,int swt_type)
	{
		UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println(errMsg);
		createMsgBox(errMsg,swt_type);
	}
	public static void createConsoleOutputMsgBox(final String errMsg,final String titleMsg,int swt_type)
	{
		UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println(errMsg);
		createMsgBox(errMsg,titleMsg,swt_type);
	}
	public static void createMsgBox(final String errMsg, int swt_type)
	{
		createMsgBox(errMsg,"Error",swt_type);
	}
	public static void createMsgBox(final String errMsg,final String titleMsg, int swt_type)
	{
		Shell parent = Display.getDefault().getActiveShell();
		// Falls back to the workbench's modal dialog shell so a box can still open when no window
		// has focus.
		if (parent == null) // no window of the application has the focus
			parent = PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
		MessageBox messageBox = new MessageBox(parent, swt_type);
		messageBox.setText(titleMsg);
		messageBox.setMessage(errMsg);
		messageBox.open();
	}
}
