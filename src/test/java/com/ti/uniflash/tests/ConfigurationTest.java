/*
 * Tests creating, opening and saving target configurations and the core tree built from them.
 * Configurations come from Sessions.configuration and are opened with Sessions.open; dialogs are
 * answered by Ui.onShell handlers registered before the command that opens them, and message boxes
 * are collected with Ui.closingMessageBoxes. The tests check the tree items, the window title,
 * console lines and the files written beside a configuration, such as its .uniflashsession file.
 * The last test reads the shared session file with SerializeSessionWriter and then drives the
 * Quick Start links in a separate shell.
 */
package com.ti.uniflash.tests;

import static com.ti.uniflash.tests.harness.Sessions.CPU1;
import static com.ti.uniflash.tests.harness.Sessions.CPU2;
import static com.ti.uniflash.tests.harness.Sessions.F28379D;
import static com.ti.uniflash.tests.harness.Sessions.XDS110;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.uniflash.commands.NewCCXML;
import com.ti.uniflash.commands.OpenCCXML;
import com.ti.uniflash.commands.SaveCCXML;
import com.ti.uniflash.tests.harness.Sessions;
import com.ti.uniflash.tests.harness.Ui;
import com.ti.uniflash.utilities.SessionWriter;
import com.ti.uniflash.utilities.SessionWriterFactory;
import com.ti.uniflash.utilities.SharedSession;
import com.ti.uniflash.utilities.SharedSessionData;
import com.ti.uniflash.views.ConfiguredSession;
import com.ti.uniflash.views.InstructionsComposite;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/** New, Open and Save Configuration, the core tree and the debug properties. */
public class ConfigurationTest {

	/**
	 * Returns the texts of widget items in order; CC31xTest uses it as well.
	 */
	static List<String> texts(Item[] items) {
		return Arrays.stream(items).map(Item::getText).collect(Collectors.toList());
	}

	@Test
	public void newConfigurationShowsEachCoreWithItsNodesAndTheSessionMenus() throws Exception {
		Ui.onShell("New Configuration", shell -> {
			// The connection combo is told apart as the read-only one; the device combo is the
			// other combo, which is editable.
			Combo connection = Ui.find(shell, Combo.class, c -> (c.getStyle() & SWT.READ_ONLY) != 0);
			connection.select(connection.indexOf(XDS110));
			// A programmatic select sends no Selection event in SWT, so the event is sent here to
			// make the dialog's listeners run as they would for a user's choice.
			connection.notifyListeners(SWT.Selection, new Event());
			Ui.find(shell, Combo.class, c -> c != connection).setText(F28379D);
			Ui.press(shell, "OK");
		});
		// Runs New Configuration through the handler service; its dialog is answered by the
		// handler registered above.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(NewCCXML.COMMAND_ID, null);

		String path = NewCCXML.getDefaultCCXMLFilePath();
		assertTrue(Ui.consoleShows("Loaded target configuration from: " + path));
		assertEquals("UniFlash - " + path, Ui.window().getShell().getText());
		TreeItem[] cores = Sessions.tree().getItems();
		assertEquals(List.of(CPU1, CPU2), texts(cores)); // not the CLA core
		assertEquals(List.of("C28x Flash Settings", "Programs"), texts(cores[0].getItems()));
		assertEquals(List.of("Erase Sectors", "Program Load Options", "Core Actions"),
				texts(cores[0].getItem(0).getItems()));
		Menu bar = Ui.window().getShell().getMenuBar();
		assertEquals(List.of("File", "Program", "Session", "&Window"), texts(bar.getItems()));
		// Save Configuration As, index 2 of the File menu, is enabled once a configuration is
		// loaded; ApplicationStartTest sees it disabled at start.
		assertTrue(Ui.menu(bar, "File").getItem(2).getEnabled());
	}

	@Test
	public void anMsp430CoreHasVerificationOptionsAndASerialConnectionItsSerialNode() throws Exception {
		Path folder = Sessions.folder();
		Sessions.open(Sessions.configuration(folder, "usb", Sessions.MSP430_USB, Sessions.MSP430));
		TreeItem core = Sessions.tree().getItem(0);
		// The core's label is the device name, a dash, then the connection/core path.
		assertEquals("MSP430F5529 - /TI MSP430 USB1/MSP430", core.getText());
		assertEquals(List.of("MSP430 Flash Settings", "MSP430 Properties", "Verification Options", "Programs"),
				texts(core.getItems()));
		Ui.select(Sessions.tree(), core.getText(), "Verification Options");
		assertEquals("Full verification", Ui.find(Sessions.view().getMainComposite(), Combo.class, c -> true).getText());

		Sessions.open(Sessions.configuration(folder, "bsl", Sessions.MSP430_SERIAL, Sessions.MSP430));
		assertTrue(texts(Sessions.tree().getItem(0).getItems()).contains("Serial BSL Settings"));
	}

	@Test
	public void aLockedOrUnreadableConfigurationIsReportedAndTheProgramStaysUsable() throws Exception {
		Path folder = Sessions.folder();
		String good = Sessions.configuration(folder, "good", XDS110, "TM4C1294NCPDT");
		// The exclusive lock is held only inside this try-with-resources block, and is released
		// before the same file is opened again below.
		try (FileChannel channel = FileChannel.open(Path.of(good), StandardOpenOption.WRITE); FileLock lock = channel.lock()) {
			// openCCXMLSession returns 1 for the locked file, and the failure is shown in exactly
			// one message box.
			List<String> boxes = Ui.closingMessageBoxes(() -> assertEquals(1, new OpenCCXML().openCCXMLSession(good)));
			assertEquals(List.of("Error: Open ccxml at path=" + good + " failed: File is locked by another process."), boxes);
		}
		Path bad = folder.resolve("bad.ccxml");
		// This XML has no connection or device in it, so it cannot be configured.
		Files.writeString(bad, "<configurations/>");
		Sessions.open(bad.toString());
		assertTrue(Ui.consoleShows("Cannot configure " + bad + ": no known connection and device in it"));
		// The failed open leaves the tree empty, and opening the good file after that still builds
		// its one core.
		assertEquals(0, Sessions.tree().getItemCount());

		Sessions.open(good);
		assertEquals(1, Sessions.tree().getItemCount());
	}

	@Test
	public void saveConfigurationAsWritesTheConfigurationAndItsSessionAndReopensThem() throws Exception {
		Path folder = Sessions.folder();
		Sessions.open(Sessions.configuration(folder, "source", XDS110, F28379D));
		String dest = folder.resolve("copy.ccxml").toString();
		new SaveCCXML() {
			@Override
			protected void setDstPath() {
				userChosenPath = dest;
			}
		}.execute(null);

		assertTrue(Ui.consoleShows("Saved target configuration to file: " + dest));
		assertTrue(Files.readString(Path.of(dest)).contains("device=" + F28379D));
		// The session is saved beside the configuration under the same base name with the
		// .uniflashsession extension.
		assertTrue(Files.exists(folder.resolve("copy.uniflashsession")));
		assertEquals(dest, ConfiguredSession.getInstance().getCCXMLPath());
		assertEquals("UniFlash - " + dest, Ui.window().getShell().getText());
	}

	@Test
	public void aChangedPropertyIsKeptPerCoreAndComesBackWithTheConfiguration() throws Exception {
		Path folder = Sessions.folder();
		String path = Sessions.configuration(folder, "props", XDS110, F28379D);
		Sessions.open(path);
		Composite page = Sessions.view().getMainComposite();
		Ui.select(Sessions.tree(), CPU1, "C28x Flash Settings", "Erase Sectors");
		Ui.press(page, "Erase sector B");
		// Opening another configuration writes the changed property to props.uniflashsession,
		// which is checked next.
		Sessions.open(Sessions.configuration(folder, "other", XDS110, "TM4C1294NCPDT"));
		assertTrue(Files.readString(folder.resolve("props.uniflashsession")).contains("EraseSectorB=false"));

		Sessions.open(path);
		Ui.select(Sessions.tree(), CPU1, "C28x Flash Settings", "Erase Sectors");
		// Sector B stays unchecked on CPU1, where it was changed, while CPU2 keeps it checked.
		assertFalse(Ui.find(page, Button.class, b -> b.getText().equals("Erase sector B")).getSelection());
		Ui.select(Sessions.tree(), CPU2, "C28x Flash Settings", "Erase Sectors");
		assertTrue(Ui.find(page, Button.class, b -> b.getText().equals("Erase sector B")).getSelection());
	}

	@Test
	public void quickStartLinksOpenARecentAndTheLastUnsavedConfiguration() throws Exception {
		Path folder = Sessions.folder();
		String recent = Sessions.configuration(folder, "recent", XDS110, "TM4C1294NCPDT");
		Sessions.open(recent);
		Path sharedFile = Path.of(SharedSession.getSharedSessionFileName());
		// The shared session file is a serialized SharedSessionData; its RECENT_CCXML cache is
		// keyed by configuration path.
		SessionWriter shared = SessionWriterFactory.createWriter("SerializeSessionWriter");
		shared.setPath(sharedFile.toString());
		assertTrue(((SharedSessionData) shared.read()).getCache(SharedSessionData.RECENT_CCXML).containsKey(recent));
		Files.delete(sharedFile);
		// With a directory in the file's place, the FileOutputStream in
		// SerializeSessionWriter.write fails, and write prints the error line checked below; the
		// finally block removes the directory again.
		Files.createDirectory(sharedFile); // the recent list can't be written
		try {
			Sessions.open(Sessions.configuration(folder, "unlisted", XDS110, "TM4C1294NCPDT"));
			assertTrue(Ui.consoleShows("Error: saving session to " + sharedFile + " failed."));
		} finally {
			Files.delete(sharedFile);
		}
		// Writes a configuration at the default new path with the first connection and the first
		// device offered for that connection type, so the restore link has a file to open.
		SystemSetupWriter writer = new SystemSetupWriter();
		SystemSetupWriter.SetupItem probe = writer.getListOfConnections().getComponents().get(0);
		writer.createNewConfiguration(NewCCXML.getDefaultCCXMLFilePath(), probe,
				writer.getListOfDevices().getFilteredListOfComponents(null, probe.connectionType).get(0));

		// A separate shell hosts the InstructionsComposite so that its links can be found and
		// clicked; it is disposed in finally.
		Shell shell = new Shell();
		try {
			new InstructionsComposite(new Composite(shell, SWT.NONE)).getComposite();
			click(Ui.find(shell, Link.class, l -> l.getText().contains("restore last unsaved session")));
			assertEquals(NewCCXML.getDefaultCCXMLFilePath(), ConfiguredSession.getInstance().getCCXMLPath());
			click(Ui.find(shell, Link.class, l -> l.getText().contains(recent)));
			assertEquals(recent, ConfiguredSession.getInstance().getCCXMLPath());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Sends the link a Selection event whose text is OpenCCXML.COMMAND_ID, and the link's
	 * listeners receive that text in event.text.
	 */
	private static void click(Link link) {
		Event e = new Event();
		e.text = OpenCCXML.COMMAND_ID;
		link.notifyListeners(SWT.Selection, e);
	}
}
