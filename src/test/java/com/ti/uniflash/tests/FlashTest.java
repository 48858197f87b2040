/*
 * Tests the Program menu commands and the Programs node on the two simulated C28x cores of an
 * F28379D. Each test first opens the configuration and deletes both cores' memory files, so memory
 * starts out unwritten. A command runs through the workbench handler service; runOnFile first
 * registers a Ui.onShell handler that fills in the file, core and start address of the command's
 * dialog. Results are checked by reading each simulated core's memory and by the console lines and
 * message boxes shown. The static helpers core, memory, execute and runOnFile are also used by
 * CC31xTest and ScriptTest.
 */
package com.ti.uniflash.tests;

import static com.ti.uniflash.tests.harness.Sessions.CPU1;
import static com.ti.uniflash.tests.harness.Sessions.F28379D;
import static com.ti.uniflash.tests.harness.Sessions.XDS110;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.debug.engine.cce.SimulatedCore;
import com.ti.uniflash.dialogs.MultiLoadFileEntry;
import com.ti.uniflash.tests.harness.Sessions;
import com.ti.uniflash.tests.harness.Ui;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.utilities.ActiveSession;
import com.ti.uniflash.views.ConfiguredSession;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Before;
import org.junit.Test;

/** The Program menu and the "Programs" node on simulated cores. */
public class FlashTest {
	/**
	 * Core paths as the dialogs' core combos list them: "/" + connection + "/" + core name.
	 */
	private static final String CPU1_PATH = "/" + XDS110 + "/C28xx_CPU1";
	private static final String CPU2_PATH = "/" + XDS110 + "/C28xx_CPU2";

	private Path folder;

	@Before
	public void openDualCoreConfiguration() throws Exception {
		folder = Sessions.folder();
		Sessions.open(Sessions.configuration(folder, "flash", XDS110, F28379D));
		// Deleting the memory files makes every test start from unwritten memory.
		for (String core : List.of("C28xx_CPU1", "C28xx_CPU2"))
			Files.deleteIfExists(core(core).memoryFile());
	}

	/**
	 * The cast holds only while the debug server's cores are simulated ones.
	 */
	static SimulatedCore core(String name) {
		return (SimulatedCore) DebugServerConfigurer.getInstance().getCpuByName(name);
	}

	static byte[] memory(String core, int from, int length) throws Exception {
		// Copies length bytes starting at from; if the range runs past the memory read,
		// copyOfRange pads the rest with zero bytes.
		return Arrays.copyOfRange(core(core).readMemory(), from, from + length);
	}

	/**
	 * A different seed for each file makes the files differ, so a mismatch between them can be
	 * detected.
	 */
	private String file(String name, int length, long seed) throws Exception {
		byte[] data = new byte[length];
		new Random(seed).nextBytes(data);
		return Files.write(folder.resolve(name), data).toString();
	}

	/**
	 * Runs the command by id with no triggering event; a disabled handler makes executeCommand
	 * throw NotEnabledException, which the last test relies on.
	 */
	static void execute(String command) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
	}

	/** Runs a Program menu command, answering its file-and-core dialog. */
	static void runOnFile(String command, String title, String file, String corePath, String startAddress) throws Exception {
		Ui.onShell(title, shell -> {
			// The file combo is the editable one and the core combo is the read-only one; the
			// start address goes into the dialog's only Text, and only when one is given.
			Ui.find(shell, Combo.class, c -> (c.getStyle() & SWT.READ_ONLY) == 0).setText(file);
			Combo core = Ui.find(shell, Combo.class, c -> (c.getStyle() & SWT.READ_ONLY) != 0);
			core.select(core.indexOf(corePath));
			if (startAddress != null)
				Ui.find(shell, Text.class, t -> true).setText(startAddress);
			Ui.press(shell, "OK");
		});
		execute(command);
	}

	@Test
	public void loadProgramWritesTheFileAndVerifyReportsAMismatch() throws Exception {
		String program = file("app.out", 1000, 1);
		runOnFile("com.ti.uniflash.commands.LoadProgram", "Open Program", program, CPU1_PATH, null);
		assertArrayEquals(Files.readAllBytes(Path.of(program)), memory("C28xx_CPU1", 0, 1000));
		assertTrue(Ui.consoleShows("Loading program: " + program));
		assertTrue(Ui.consoleShows(CPU1_PATH + ": Full verification passed"));

		runOnFile("com.ti.uniflash.commands.VerifyProgram", "Open Program", program, CPU1_PATH, null);
		assertTrue(Ui.consoleShows(CPU1_PATH + ": verify of " + program + " passed"));
		runOnFile("com.ti.uniflash.commands.VerifyProgram", "Open Program", program, CPU2_PATH, null);
		// CPU2 was never loaded, so its memory differs from the file at the first byte, address
		// 0x0.
		assertTrue(Ui.consoleShows("Verification failed on " + CPU2_PATH + " at 0x0"));
	}

	@Test
	public void loadBinaryWritesAtTheStartAddressAndVerifyBinaryComparesThere() throws Exception {
		String binary = file("data.bin", 256, 2);
		runOnFile("com.ti.uniflash.commands.LoadBinaryProgram", "Open Binary", binary, CPU2_PATH, "0x1000");
		// The file lands at 0x1000, and verifying with "4096" below shows that the same address is
		// accepted in decimal as well.
		assertArrayEquals(Files.readAllBytes(Path.of(binary)), memory("C28xx_CPU2", 0x1000, 256));
		// The byte just before the load address is still unwritten memory, 0xFF, which reads as -1
		// because Java bytes are signed.
		assertEquals(-1, memory("C28xx_CPU2", 0xFFF, 1)[0]);
		assertTrue(Ui.consoleShows("Loading program at 0x1000: " + binary));

		runOnFile("com.ti.uniflash.commands.VerifyBinaryProgram", "Open Binary", binary, CPU2_PATH, "4096");
		assertTrue(Ui.consoleShows(CPU2_PATH + ": verify of " + binary + " passed"));
	}

	@Test
	public void eraseErasesTheCheckedCoresAndACoreWithoutFlashGetsAMessage() throws Exception {
		String program = file("app.out", 64, 3);
		for (String core : List.of(CPU1_PATH, CPU2_PATH))
			runOnFile("com.ti.uniflash.commands.LoadProgram", "Open Program", program, core, null);
		Ui.onShell("Erase Cores", shell -> {
			Table table = Ui.find(shell, Table.class, t -> true);
			// Unchecking row 1 leaves only CPU1 to erase; the checks below expect CPU1 at 0xFF and
			// CPU2 with its program intact.
			table.getItem(1).setChecked(false);
			Ui.press(shell, "OK");
		});
		execute("com.ti.uniflash.commands.Erase");
		byte[] erased = new byte[64];
		Arrays.fill(erased, (byte) 0xFF);
		assertArrayEquals(erased, memory("C28xx_CPU1", 0, 64));
		assertArrayEquals(Files.readAllBytes(Path.of(program)), memory("C28xx_CPU2", 0, 64));

		// This configuration's core has no flash, so Erase answers with the message box checked
		// below.
		Sessions.open(Sessions.configuration(folder, "ram", XDS110, "TMS320C6678"));
		List<String> boxes = Ui.closingMessageBoxes(() -> {
			try {
				execute("com.ti.uniflash.commands.Erase");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(List.of("Erase operation is not supported on this core."), boxes);
	}

	@Test
	public void saveMemoryWritesTheRangeAsBinaryOrCoff() throws Exception {
		String program = file("app.out", 512, 4);
		runOnFile("com.ti.uniflash.commands.LoadProgram", "Open Program", program, CPU1_PATH, null);
		Path bin = folder.resolve("range.bin"), coff = folder.resolve("range.out");
		// With word size index 1 a length of 8 covers 16 bytes (8 × 2), which the assert compares;
		// with index 0 below, a length of 0x40 covers 0x40 bytes.
		export(".BIN", 1, "0x10", "8", bin);
		assertArrayEquals(memory("C28xx_CPU1", 0x10, 16), Files.readAllBytes(bin));

		export(".COFF", 0, "0x20", "0x40", coff);
		// The header is read little-endian; the start 0x20 and the length 0x40 passed in appear at
		// offsets 30 and 38, and the range's bytes start at 22 + 48.
		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(coff)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0xC2, file.getShort(0));
		assertEquals(1, file.getShort(2));
		assertEquals(0x20, file.getInt(22 + 8));
		assertEquals(0x40, file.getInt(22 + 16));
		assertArrayEquals(memory("C28xx_CPU1", 0x20, 0x40), Arrays.copyOfRange(file.array(), 22 + 48, 22 + 48 + 0x40));
	}

	/** Save/Export Memory of one range of CPU1, through its dialog. */
	private static void export(String format, int wordSizeIndex, String start, String length, Path output) throws Exception {
		Ui.onShell("Flash Export", shell -> {
			// Each combo is found by an item it contains; the Selection event is sent after select
			// so that the dialog reacts to the change of format.
			Combo formatCombo = Ui.find(shell, Combo.class, c -> c.indexOf(".BIN") >= 0);
			formatCombo.select(formatCombo.indexOf(format));
			formatCombo.notifyListeners(SWT.Selection, new Event());
			Ui.find(shell, Combo.class, c -> c.indexOf("16 bits") >= 0).select(wordSizeIndex);
			Text[] range = texts(shell);
			range[0].setText(start);
			range[1].setText(length);
			Ui.find(shell, Combo.class, c -> (c.getStyle() & SWT.READ_ONLY) == 0).setText(output.toString());
			Combo core = Ui.find(shell, Combo.class, c -> c.indexOf(CPU1_PATH) >= 0);
			core.select(core.indexOf(CPU1_PATH));
			Ui.press(shell, "OK");
		});
		execute("com.ti.uniflash.commands.FlashExport");
		assertTrue(Ui.consoleShows("Saving memory to: " + output));
	}

	/**
	 * The start field is the first Text found and the length field is the first other Text.
	 */
	private static Text[] texts(Shell shell) {
		Text start = Ui.find(shell, Text.class, t -> true);
		Text length = Ui.find(shell, Text.class, t -> t != start);
		return new Text[] { start, length };
	}

	@Test
	public void programsNodeProgramsTheCheckedFilesInOrderKeepsTheListAndVerifiesThem() throws Exception {
		// the table lists the files by name, descending, and programs them from the top
		String first = file("b_app.out", 300, 5), second = file("a_boot.out", 100, 6);
		for (String f : List.of(second, first))
			ConfiguredSession.getInstance().getCurrentSession().addTableEntry(MultiLoadFileEntry.CreateEntry(f, true), "C28xx_CPU1");
		Ui.select(Sessions.tree(), CPU1, "Programs");
		Ui.press(Sessions.view().getMainComposite(), "Program");

		assertTrue(Ui.consoleShows("Programs operation finished."));
		byte[] expected = Files.readAllBytes(Path.of(first));
		// Worked result: memory 0..99 holds a_boot.out and memory 100..299 holds the rest of
		// b_app.out.
		System.arraycopy(Files.readAllBytes(Path.of(second)), 0, expected, 0, 100);
		assertArrayEquals(expected, memory("C28xx_CPU1", 0, 300));
		// The saved active session lists both table entries.
		String session = Files.readString(Path.of(ActiveSession.getSavedActiveSessionFileName()));
		assertTrue(session.contains(first) && session.contains(second));

		// the boot file overwrote the start of the application; the error box opens with no shell active
		List<String> boxes = Ui.closingMessageBoxes(() -> Ui.press(Sessions.view().getMainComposite(), "Verify"));
		// Verify fails on b_app.out because its first 100 bytes were overwritten by the boot file.
		assertTrue(Ui.consoleShows("Error occured during flashing file: " + first));
		assertEquals(List.of("MultiLoad operation failed: Error occured during flashing file: " + first), boxes);
	}

	@Test
	public void aHandlerIsDisabledOnAConnectionThatDoesNotAllowIt() throws Exception {
		// On an MSP430 serial BSL connection, the handler for VerifyProgram is disabled.
		Sessions.open(Sessions.configuration(folder, "bsl", Sessions.MSP430_SERIAL, Sessions.MSP430));
		try {
			execute("com.ti.uniflash.commands.VerifyProgram");
			throw new AssertionError("Verify ran on a serial connection");
		} catch (NotEnabledException e) {
			// verify needs a debug probe
		}
		execute("com.ti.uniflash.commands.PurgeSettings"); // enabled: a session is active
	}
}
