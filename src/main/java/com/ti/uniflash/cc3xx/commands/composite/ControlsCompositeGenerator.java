/*
 * Builds the CC31xx control page and runs its device operations. generate lays out a port field
 * bound to the session's "port" property and five buttons. Each button, like the Operation menu
 * handlers, calls a static method that may first ask the user for input and then hands a Runnable
 * to the shared progress handler. setRunWithProgHandler must have been called before any operation
 * runs, and setGuiRefreshListener before addFile, because both fields are static and stay null
 * until set.
 */
package com.ti.uniflash.cc3xx.commands.composite;

import com.ti.uniflash.cc3xx.configuration.FileInfoQueryProcessor;
import com.ti.uniflash.cc3xx.configuration.FileInfoUpdateProcessor;
import com.ti.uniflash.cc3xx.controlflow.UserOperationsHandler;
import com.ti.uniflash.cc3xx.states.InternalStates;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Builds the CC31xx setup and control page: the serial port of the session and a button per device
 * operation. The operations run with the progress handler and refresh listener of the last page built,
 * so the Operation menu's commands run them the same way.
 */
public class ControlsCompositeGenerator {
	/**
	 * CAPACITIES and CAPACITIES_KIB are parallel arrays: the button index chosen in format selects
	 * the size in KiB at the same index, so both must keep the same length and order.
	 */
	private static final String[] CAPACITIES = { "512 KB", "1 MB", "2 MB", "4 MB", "8 MB", "16 MB" };
	private static final int[] CAPACITIES_KIB = { 512, 1024, 2048, 4096, 8192, 16384 };

	/**
	 * These are static so that the static operation methods, which the menu handlers call without
	 * an instance, use the handlers of the page built last.
	 */
	private static IRunOpWithProgress runHandler;
	private static IGUIRefreshListener refreshListener;

	private final Composite parent;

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
		Composite port = new Composite(parent, SWT.NONE);
		port.setLayout(new GridLayout(2, false));
		port.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(port, SWT.NONE).setText("Serial port (UART) of the device:");
		final Text portText = new Text(port, SWT.BORDER);
		portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Shows the stored port, or the descriptor's default when the store has no value or there
		// is no session store.
		portText.setText(new FileInfoQueryProcessor("port", InternalStates.INSTANCE.getPropStore()).findValue());
		// Each modification writes the port back to the session store; nothing is written when no
		// store is set.
		portText.addListener(SWT.Modify, e -> new FileInfoUpdateProcessor("port", portText.getText()).setValue());

		CompositeGenerationTools.createButton(parent, SWT.PUSH, "Format", 1, 1).addListener(SWT.Selection, e -> format());
		CompositeGenerationTools.createButton(parent, SWT.PUSH, "Program", 1, 1).addListener(SWT.Selection, e -> program());
		CompositeGenerationTools.createButton(parent, SWT.PUSH, "Service Pack Update", 1, 1)
				.addListener(SWT.Selection, e -> servicePackUpdate());
		CompositeGenerationTools.createButton(parent, SWT.PUSH, "Get Version", 1, 1).addListener(SWT.Selection, e -> getVersion());
		CompositeGenerationTools.createButton(parent, SWT.PUSH, "Add File", 1, 1).addListener(SWT.Selection, e -> addFile());
	}

	private static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	private static void run(String task, Runnable op) {
		// The subtask is the task name followed by ": ", for example "Format: ".
		runHandler.run(task, task + ": ", op);
	}

	/** Asks how to format the device, then formats it. */
	public static void format() {
		// The labels are the capacities plus a trailing Cancel, so Cancel's index equals
		// CAPACITIES.length.
		String[] buttons = new String[CAPACITIES.length + 1];
		System.arraycopy(CAPACITIES, 0, buttons, 0, CAPACITIES.length);
		buttons[CAPACITIES.length] = "Cancel";
		// Button 1, "1 MB", is the default. open returns the index of the pressed button, or -1 if
		// the dialog is closed without one.
		int choice = new MessageDialog(shell(), "Format", null,
				"Formatting erases every file of the device. Capacity of its serial flash:", MessageDialog.QUESTION, buttons, 1).open();
		// Cancel and -1 both fall outside the range, so nothing runs. For example, pressing "2 MB"
		// returns 2, which formats with 2048 KiB.
		if (choice >= 0 && choice < CAPACITIES.length)
			format(CAPACITIES_KIB[choice]);
	}

	public static void format(final int capacityKiB) {
		run("Format", () -> UserOperationsHandler.INSTANCE.format(capacityKiB));
	}

	/** Writes the files of the session as their properties say. */
	public static void program() {
		run("Program", UserOperationsHandler.INSTANCE::program);
	}

	/** Asks for a service pack bundle, then applies it. */
	public static void servicePackUpdate() {
		FileDialog dialog = new FileDialog(shell(), SWT.OPEN);
		dialog.setText("Service Pack Bundle");
		// open returns null when the user cancels, and then no update runs.
		String path = dialog.open();
		if (path != null)
			servicePackUpdate(path);
	}

	public static void servicePackUpdate(final String bundlePath) {
		run("Service Pack Update", () -> UserOperationsHandler.INSTANCE.servicePackUpdate(bundlePath));
	}

	public static void getVersion() {
		run("Get Version", UserOperationsHandler.INSTANCE::getVersion);
	}

	/** Asks for the name of a new file on the device, then adds it to the session. */
	public static void addFile() {
		// The name field starts as "/", and only an OK press adds the file.
		InputDialog dialog = new InputDialog(shell(), "Add File", "Name of the new file on the device:", "/", null);
		if (dialog.open() == Window.OK)
			addFile(dialog.getValue());
	}

	public static void addFile(final String filename) {
		run("Add File", () -> UserOperationsHandler.INSTANCE.addFileToList(filename));
		// Asks the view to rebuild so the file list shows the session's files after the addition.
		refreshListener.requestRefresh();
	}
}
