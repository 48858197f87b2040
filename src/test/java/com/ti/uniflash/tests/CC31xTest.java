/*
 * Drives a CC31xx flash session from the Operation menu against a simulated device on a serial
 * port. Before each test a new session opens, and the device's state lives in a folder under the
 * runtime application directory, so the test can read back the files that were programmed. Dialogs
 * are answered by handlers registered with Ui.onShell before the command that opens them runs. The
 * run helper runs a command and collects the texts of the message boxes it shows. Local input
 * files are random bytes seeded by their length, so a given size always gives the same contents.
 */
package com.ti.uniflash.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ti.uniflash.Activator;
import com.ti.uniflash.PreferencePage1;
import com.ti.uniflash.cc3xx.commands.composite.ControlsCompositeGenerator;
import com.ti.uniflash.cc3xx.controlflow.UserOperationsHandler;
import com.ti.uniflash.commands.SaveCCXML;
import com.ti.uniflash.tests.harness.Sessions;
import com.ti.uniflash.tests.harness.Ui;
import com.ti.uniflash.views.DebuggerlessSession;
import com.ti.uniflash.views.MainView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

/** The CC31xx flash session on a simulated CC3100/CC3200 at /dev/ttyUSB0. */
public class CC31xTest {
	private static final String APP = "/user/app.bin";
	private Path folder, device;
	private Composite page;

	@Before
	public void newCC31xSession() throws Exception {
		folder = Sessions.folder();
		// The simulated device keeps its files in this folder; the port /dev/ttyUSB0 becomes the
		// folder name _dev_ttyUSB0, and a programmed file such as /user/app.bin is stored at
		// fs/user/app.bin inside it.
		device = Path.of(MainView.getRuntimeAppDir(), "cc3xxx", "_dev_ttyUSB0");
		Sessions.newSession("CC3x Serial(UART) Interface");
		page = Sessions.view().getMainComposite();
	}

	private String file(String name, int length) throws Exception {
		byte[] data = new byte[length];
		// Seeding with the length makes the bytes repeatable: file("app.bin", 3000) writes the
		// same 3000 bytes on every run.
		new Random(length).nextBytes(data);
		return Files.write(folder.resolve(name), data).toString();
	}

	/** Operation > Add File, answering its dialog, then the new file's page. */
	private void addFile(String name) throws Exception {
		// The handler is registered before the command runs so that it can fill in the file name
		// and press OK in the dialog the command opens.
		Ui.onShell("Add File", shell -> {
			Ui.find(shell, Text.class, t -> true).setText(name);
			Ui.press(shell, "OK");
		});
		FlashTest.execute("com.ti.uniflash.cc3xx.commands.AddFile");
		// Selecting the new file under the setup node brings up its page, so that the fields
		// looked up on page afterwards belong to that file.
		Ui.select(Sessions.tree(), MainView.CC31X_SETUP_AND_CONTROL, name);
	}

	private static List<String> run(String command) {
		// Returns the texts of the message boxes closed while the command ran; a checked exception
		// from the command is rethrown as an AssertionError so that it fails the test.
		return Ui.closingMessageBoxes(() -> {
			try {
				FlashTest.execute(command);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void aNewSessionShowsItsSetupPageAndTheDeviceSystemFiles() throws Exception {
		assertEquals(DebuggerlessSession.CC31X_FLASH_SESSION, DebuggerlessSession.getInstance().getActiveSession());
		// A new session lists these four system files under the first tree item before the user
		// adds any file.
		assertEquals(List.of("/sys/mcuimg.bin", "/cert/ca.pem", "/cert/client.pem", "/cert/private.key"),
				ConfigurationTest.texts(Sessions.tree().getItem(0).getItems()));
		assertEquals("/dev/ttyUSB0", Ui.field(page, "Serial port (UART) of the device:").getText());
		assertEquals(List.of("Format", "Program", "Service Pack Update", "Get Version", "Add File"), ConfigurationTest
				.texts(Ui.menu(Ui.window().getShell().getMenuBar(), "Operation").getItems()));

		Ui.select(Sessions.tree(), MainView.CC31X_SETUP_AND_CONTROL, "/sys/mcuimg.bin");
		// 131072 bytes, which is 128 KB, is the maximum size shown for the system image.
		assertEquals("131072", Ui.field(page, "Maximum size (bytes):").getText());
		// System files cannot be deleted from their page; a later test checks that removing one
		// through the handler throws.
		assertFalse(Ui.find(page, Button.class, b -> b.getText().equals("Delete")).getEnabled());
	}

	@Test
	public void theOperationMenuFormatsProgramsUpdatesAndReadsTheDevice() throws Exception {
		Ui.onShell("Format", shell -> Ui.press(shell, "2 MB"));
		FlashTest.execute("com.ti.uniflash.cc3xx.commands.Format");
		// The 2 MB choice is reported in kilobytes: 2 × 1024 = 2048 KB.
		assertTrue(Ui.consoleShows("INFO: Device formatted, 2048 KB."));

		addFile(APP);
		String local = file("app.bin", 3000);
		Ui.field(page, "Local file:").setText(local);
		FlashTest.execute("com.ti.uniflash.cc3xx.commands.Program");
		assertTrue(Ui.consoleShows("INFO: Programmed " + APP + " (3000 bytes)."));
		// The bytes on the simulated device must equal the local file byte for byte.
		assertArrayEquals(Files.readAllBytes(Path.of(local)), Files.readAllBytes(device.resolve("fs/user/app.bin")));

		ControlsCompositeGenerator.servicePackUpdate(file("servicepack_1.0.1.bin", 5000)); // after its file dialog
		assertTrue(Ui.consoleShows("INFO: Service pack servicepack_1.0.1.bin applied."));
		List<String> version = run("com.ti.uniflash.cc3xx.commands.GetVersion");
		// Get Version reports its result in a single message box.
		assertEquals(1, version.size());
		assertTrue(version.get(0), version.get(0).startsWith("SimpleLink device on /dev/ttyUSB0: service pack servicepack_1.0.1.bin"));
		// After the format, app.bin is the only file counted on the device.
		assertTrue(version.get(0).endsWith("serial flash 2048 KB with 1 files"));
	}

	@Test
	public void aSessionSavedAsUcfReopensWithItsFilesAndAUserFileCanBeDeleted() throws Exception {
		addFile(APP);
		Ui.field(page, "Maximum size (bytes):").setText("4096");
		String ucf = folder.resolve("wifi.ucf").toString();
		// Overriding setDstPath supplies the destination directly, so the save needs no input from
		// the user.
		new SaveCCXML() {
			@Override
			protected void setDstPath() {
				userChosenPath = ucf;
			}
		}.execute(null);
		assertEquals("UniFlash - " + ucf, Ui.window().getShell().getText());

		// Opening a different configuration in between means that reopening the .ucf file has to
		// load it again, so the 4096 checked below comes from the saved file.
		Sessions.open(Sessions.configuration(folder, "other", Sessions.XDS110, "TM4C1294NCPDT"));
		Sessions.open(ucf);
		Ui.select(Sessions.tree(), MainView.CC31X_SETUP_AND_CONTROL, APP);
		assertEquals("4096", Ui.field(page, "Maximum size (bytes):").getText());
		assertThrows(Exception.class, () -> UserOperationsHandler.INSTANCE.removeFileFromList("/sys/mcuimg.bin"));
		Ui.press(page, "Delete");
		// After app.bin is deleted, only the four system files listed in a new session are left.
		assertEquals(4, Sessions.tree().getItem(0).getItemCount());
	}

	@Test
	public void aPortWithoutDeviceFailsACancelStopsAndDebugLinesFollowThePreference() throws Exception {
		// With the debugPrint preference on, DEBUG lines reach the console; the finally block
		// turns it off again so that later steps and tests run without them.
		Activator.getDefault().getPreferenceStore().setValue(PreferencePage1.debugPrint, true);
		try {
			Ui.field(page, "Serial port (UART) of the device:").setText("/dev/ttyUSB9");
			assertEquals(List.of("Get Version failed: No device answers on serial port /dev/ttyUSB9."),
					run("com.ti.uniflash.cc3xx.commands.GetVersion"));
			assertTrue(Ui.consoleShows("DEBUG: Connecting to the device on /dev/ttyUSB9"));
		} finally {
			Activator.getDefault().getPreferenceStore().setValue(PreferencePage1.debugPrint, false);
		}

		Ui.field(page, "Serial port (UART) of the device:").setText("/dev/ttyUSB0");
		addFile("/user/big.bin");
		// A 100 000-byte file, with its maximum size raised to match, gives the operation enough
		// work to be cancelled while it runs.
		Ui.field(page, "Local file:").setText(file("big.bin", 100_000));
		Ui.field(page, "Maximum size (bytes):").setText("100000");
		// Any copy left over from an earlier run is removed, so the check after the cancel shows
		// that nothing was written.
		Files.deleteIfExists(device.resolve("fs/user/big.bin"));
		// An anonymous class is used instead of a lambda so that the handler can register itself
		// again with this while no operation is running yet; in a lambda, this would refer to the
		// test.
		Ui.onShell("Progress Information", new Consumer<Shell>() { // cancels the running operation, not the opening dialog
			public void accept(Shell shell) {
				if (UserOperationsHandler.INSTANCE.isRunning())
					Ui.press(shell, "Cancel");
				else
					Ui.onShell("Progress Information", this);
			}
		});
		FlashTest.execute("com.ti.uniflash.cc3xx.commands.Program");
		assertTrue(Ui.consoleShows("WARNING: Program cancelled."));
		assertFalse(Files.exists(device.resolve("fs/user/big.bin")));
		// debugPrint is off again by this point, so no DEBUG line about writing the file may
		// appear in the console.
		assertTrue(Arrays.asList(Ui.console().split("\n")).stream().noneMatch(l -> l.contains("DEBUG: Writing /user/big.bin")));
	}
}
