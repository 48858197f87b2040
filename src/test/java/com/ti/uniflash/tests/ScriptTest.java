/*
 * Checks that a debug property button evaluates its script on its own core and that a failed
 * evaluation is reported. The first test loads the same four bytes onto both F28379D cores and
 * presses CPU1's erase button, then reads both memories. The second test presses a button on a
 * TM4C1294NCPDT core and expects an error line in the console.
 */
package com.ti.uniflash.tests;

import static com.ti.uniflash.tests.harness.Sessions.CPU1;
import static com.ti.uniflash.tests.harness.Sessions.F28379D;
import static com.ti.uniflash.tests.harness.Sessions.XDS110;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.ti.uniflash.tests.harness.Sessions;
import com.ti.uniflash.tests.harness.Ui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

/** A debug property button runs its script on its core. */
public class ScriptTest {

	@Test
	public void aButtonRunsItsScriptOnItsCore() throws Exception {
		Path folder = Sessions.folder();
		Sessions.open(Sessions.configuration(folder, "script", XDS110, F28379D));
		String program = Files.write(folder.resolve("app.out"), new byte[] { 1, 2, 3, 4 }).toString();
		FlashTest.runOnFile("com.ti.uniflash.commands.LoadProgram", "Open Program", program, "/" + XDS110 + "/C28xx_CPU1", null);
		// Both cores hold the same bytes, so erasing one core can be told apart from erasing the
		// other.
		FlashTest.runOnFile("com.ti.uniflash.commands.LoadProgram", "Open Program", program, "/" + XDS110 + "/C28xx_CPU2", null);

		Ui.select(Sessions.tree(), CPU1, "C28x Flash Settings", "Core Actions");
		Ui.press(Sessions.view().getMainComposite(), "Erase all sectors now");
		assertTrue(Ui.consoleShows("Evaluated Erase() on /" + XDS110 + "/C28xx_CPU1"));
		byte[] erased = new byte[4];
		Arrays.fill(erased, (byte) 0xFF);
		// Only CPU1 reads back as 0xFF; CPU2 keeps 1, 2, 3, 4.
		assertArrayEquals(erased, FlashTest.memory("C28xx_CPU1", 0, 4));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, FlashTest.memory("C28xx_CPU2", 0, 4));
	}

	@Test
	public void anExpressionTheCoreCannotEvaluateIsReported() throws Exception {
		Sessions.open(Sessions.configuration(Sessions.folder(), "tiva", XDS110, "TM4C1294NCPDT"));
		Ui.select(Sessions.tree(), "TM4C1294NCPDT - /" + XDS110 + "/Cortex_M4_0", "On-Chip Flash", "Target Actions");
		Ui.press(Sessions.view().getMainComposite(), "Unlock the device");
		// The failure shows up as an error line in the console; the test expects no exception from
		// pressing the button.
		assertTrue(Ui.consoleShows("Error: UnlockDevice() failed on /" + XDS110 + "/Cortex_M4_0"));
	}
}
