/*
 * Drives the Sitara flash session on the running workbench. Before each test a session is created
 * through File > New with the "Sitara Flash Connections" connection, and its servers page is kept
 * for label lookups. After each test the servers are stopped and the backup ini files are copied
 * back, so one test's edits don't leak into the next. The tests edit the page, then check the
 * widgets, the ini files on disk, the console, the device repository and the live threads.
 */
package com.ti.uniflash.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ti.uniflash.tests.harness.Sessions;
import com.ti.uniflash.tests.harness.Ui;
import com.ti.uniflash.utilities.sitara.CentralRepository;
import com.ti.uniflash.utilities.sitara.Device;
import com.ti.uniflash.utilities.sitara.ServerController;
import com.ti.uniflash.views.DebuggerlessSession;
import com.ti.uniflash.views.DynamicView;
import com.ti.uniflash.views.IDebuggerlessSessionListener;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Sitara flash session: its servers page, the flash servers and the device list. */
public class SitaraTest {
	/**
	 * Holds the servers' ini files, their backup_config copies and the simulated-board program.
	 */
	private static final Path SERVERS = Path.of(ServerController.getServersFolderPath());

	private Composite page;

	@Before
	public void openSitaraSessionThroughNew() throws Exception {
		Sessions.newSession("Sitara Flash Connections");
		// Every field and press lookup searches below this composite, so it only finds controls of
		// the servers page.
		page = Sessions.view().getMainComposite();
	}

	@After
	public void restoreTheServersConfiguration() throws Exception {
		// Stop first, then copy. REPLACE_EXISTING is needed because the targets exist, and it also
		// replaces the symbolic link left by the ini test rather than writing through it.
		ServerController.getInstance().stop();
		for (String ini : List.of("opendhcp.ini", "opentftp.ini"))
			Files.copy(SERVERS.resolve("backup_config").resolve(ini), SERVERS.resolve(ini), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The labels carry their trailing ": ", as in "IP Lease: ".
	 */
	private Text field(String label) {
		return Ui.field(page, label);
	}

	/**
	 * Scans the stack of every live thread for a frame whose class name starts with
	 * DebuggerlessSession's name plus "$", meaning a nested or anonymous class of it; frames of
	 * the top-level class don't count.
	 */
	private static boolean devicePolling() {
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(DebuggerlessSession.class.getName() + "$")));
	}

	@Test
	public void aSitaraSessionOpensThroughNewOrAnArchiveWithItsPageAndDeviceList() throws Exception {
		assertEquals("Flash Servers Configuration", Sessions.tree().getItem(0).getText());
		assertEquals("127.0.0.1", field("Network Interface IP: ").getText());
		assertNotNull(Ui.page().findView(DynamicView.ID));

		// a second session listener, and the device list reopened after it was closed
		IDebuggerlessSessionListener second = new IDebuggerlessSessionListener() {
			public void activate(String infoText) {
			}

			public void deactivate() {
			}
		};
		List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();
		// Collects every logged status that carries an exception; the list is thread-safe because
		// log listeners may be called off the UI thread.
		ILogListener log = (status, plugin) -> {
			if (status.getException() != null)
				errors.add(status.getException());
		};
		DebuggerlessSession.getInstance().addListener(second);
		Platform.addLogListener(log);
		try {
			// An empty file named image.gz, opened after a DSP session to bring the Sitara page
			// back.
			Path archive = Files.write(Sessions.folder().resolve("image.gz"), new byte[0]);
			Sessions.open(Sessions.configuration(Sessions.folder(), "dsp", Sessions.XDS110, "TMS320C6678"));
			assertFalse(Sessions.tree().getItem(0).getText().startsWith("Flash Servers"));
			Sessions.open(archive.toString());
			assertEquals("Flash Servers Configuration", Sessions.tree().getItem(0).getText());
			// The result is ignored: if an exception arrives within 1 s, the next assert fails and
			// lists it.
			Ui.waitUntil(() -> !errors.isEmpty(), 1000);
			assertEquals(List.of(), errors);

			// Leaving the Sitara session again must end those threads within 5 s.
			Sessions.open(Sessions.configuration(Sessions.folder(), "dsp", Sessions.XDS110, "TMS320C6678"));
			assertTrue(Ui.waitUntil(() -> !devicePolling(), 5000));
		} finally {
			Platform.removeLogListener(log);
			DebuggerlessSession.getInstance().removeListener(second);
		}
	}

	@Test
	public void thePageReloadsAndRestoresTheIniFilesAndRefusesBadInput() throws Exception {
		Path dhcp = SERVERS.resolve("opendhcp.ini");
		// This assumes the default file holds AddressTime=3600; otherwise nothing changes and the
		// 1200 check fails.
		Files.writeString(dhcp, Files.readString(dhcp).replace("AddressTime=3600", "AddressTime=1200"));
		Ui.press(page, "Reload Configuration");
		assertEquals("1200", field("IP Lease: ").getText());
		Ui.press(page, "Restore Default Configuration");
		assertEquals("3600", field("IP Lease: ").getText());
		// Restore must make the file equal to the backup, not only reset the field.
		assertEquals(Files.readString(SERVERS.resolve("backup_config/opendhcp.ini")), Files.readString(dhcp));

		// 256 exceeds an octet's 255; each bad input must give exactly one message box and no
		// started servers.
		field("DHCP IP range high: ").setText("127.0.0.256");
		assertEquals(List.of("Lease IP range high entered is invalid."),
				Ui.closingMessageBoxes(() -> Ui.press(page, "Start Flashing")));
		// The range is made valid first, so that the port check is the one that fails.
		field("DHCP IP range high: ").setText("127.0.0.50");
		field("Control Port: ").setText("-1");
		assertEquals(List.of("Control Port entered is invalid."), Ui.closingMessageBoxes(() -> Ui.press(page, "Start Flashing")));
		assertFalse(ServerController.getInstance().isStarted());

		field("Control Port: ").setText("8346");
		Files.delete(dhcp);
		// This needs a system with /proc and symbolic links.
		Files.createSymbolicLink(dhcp, Path.of("/proc/version")); // a file that can't be written
		List<String> boxes = Ui.closingMessageBoxes(() -> Ui.press(page, "Start Flashing"));
		assertEquals(1, boxes.size());
		assertTrue(boxes.get(0).startsWith("Error: saving the flash servers configuration failed."));
	}

	@Test
	public void startedServersFlashBoardsToTheEndAndStopWithTheSession() throws Exception {
		// The value typed before Start must reach the file as AddressTime=900.
		field("IP Lease: ").setText("900");
		Ui.press(page, "Start Flashing");
		assertTrue(Ui.consoleShows("Flash Servers launched."));
		assertTrue(Files.readString(SERVERS.resolve("opendhcp.ini")).contains("AddressTime=900"));

		for (String mac : List.of("00-1A-2B-3C-4D-01", "00-1A-2B-3C-4D-02")) {
			// Each board runs to exit, then has up to 20 s to appear at 100% under its MAC, so the
			// boards are flashed one after the other.
			new ProcessBuilder(SERVERS.resolve("simulated-board").toString(), mac).inheritIO().start().waitFor();
			assertTrue(Ui.waitUntil(() -> CentralRepository.getInstance().getListOfDevices().stream()
					.anyMatch(d -> d.getMacAddr().equals(mac) && d.getDeviceProgress().getPercentageDone() == 100), 20_000));
		}
		List<Device> devices = CentralRepository.getInstance().getListOfDevices();
		assertEquals(2, devices.size());
		assertEquals("TargetProgrammingComplete", devices.get(0).getDeviceProgress().getCurrentState());
		// The table lies outside the servers page, so it is searched from the shell by its first
		// column header; it fills through the event loop, so the test waits.
		Table table = Ui.find(Ui.window().getShell(), Table.class, t -> t.getColumnCount() > 0 && t.getColumn(0).getText().startsWith("Device Mac"));
		assertTrue(Ui.waitUntil(() -> table.getItemCount() == 2, 5000));

		Ui.press(table.getParent(), "Clear Stopped Devices");
		assertEquals(0, table.getItemCount());
		Sessions.open(Sessions.configuration(Sessions.folder(), "dsp", Sessions.XDS110, "TMS320C6678"));
		assertFalse(ServerController.getInstance().isStarted());
		// Binding UDP 69 on loopback throws if a process still holds the port, which fails the
		// test.
		new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 69)).close(); // the TFTP server is gone
	}
}
