package com.ti.uniflash.tests.harness;

import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.uniflash.commands.NewCCXML;
import com.ti.uniflash.commands.OpenCCXML;
import com.ti.uniflash.utilities.ActiveSession;
import com.ti.uniflash.views.MainView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/** Target configurations for the tests, and the main view they show in. */
public final class Sessions {
	public static final String XDS110 = "Texas Instruments XDS110 USB Debug Probe";
	public static final String MSP430_USB = "TI MSP430 USB1";
	public static final String MSP430_SERIAL = "MSP430 Serial BSL Connection";
	public static final String F28379D = "TMS320F28379D";
	public static final String MSP430 = "MSP430F5529";
	public static final String CPU1 = "TMS320F28379D - /" + XDS110 + "/C28xx_CPU1";
	public static final String CPU2 = "TMS320F28379D - /" + XDS110 + "/C28xx_CPU2";

	private Sessions() {
	}

	/** A new folder for the files of one test. */
	public static Path folder() throws IOException {
		return Files.createTempDirectory("uniflash-test");
	}

	/** Writes a target configuration and its blank session with the debug server's setup writer, as New Configuration does. */
	public static String configuration(Path folder, String name, String connection, String device) throws IOException {
		SystemSetupWriter writer = new SystemSetupWriter();
		SystemSetupWriter.SetupItem c = null, d = null;
		for (SystemSetupWriter.SetupItem i : writer.getListOfConnections().getComponents())
			if (i.name.equals(connection))
				c = i;
		for (SystemSetupWriter.SetupItem i : writer.getListOfDevices().getFilteredListOfComponents(null, c.connectionType))
			if (i.name.equals(device))
				d = i;
		String path = folder.resolve(name + ".ccxml").toString();
		writer.createNewConfiguration(path, c, d);
		ActiveSession.createBlankActiveSessionFile(path);
		return path;
	}

	/** Opens the configuration as a Recent Sessions link does. */
	public static void open(String path) throws Exception {
		Event e = new Event();
		e.text = path;
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(OpenCCXML.COMMAND_ID, e);
	}

	/** File > New Configuration with a connection that has one device, as Sitara's and CC31xx's have. */
	public static void newSession(String connection) throws Exception {
		Ui.onShell("New Configuration", shell -> {
			Combo combo = Ui.find(shell, Combo.class, c -> (c.getStyle() & SWT.READ_ONLY) != 0);
			combo.select(combo.indexOf(connection));
			combo.notifyListeners(SWT.Selection, new Event());
			Ui.press(shell, "OK");
		});
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(NewCCXML.COMMAND_ID, null);
	}

	public static MainView view() {
		return (MainView) Ui.page().findView(MainView.ID);
	}

	public static Tree tree() {
		return Ui.find(view().getMainComposite(), Tree.class, t -> true);
	}
}
