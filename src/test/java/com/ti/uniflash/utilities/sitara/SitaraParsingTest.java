/*
 * Tests the Sitara parsing and process classes from inside their package, which gives them access
 * to members such as the log monitor's filteredOutputFile and writeLogThread. ServerMessage is fed
 * single log lines, and a ConfigObject is built over two temporary ini files whose entries are
 * written back. TCPServerThread and TCPServer run small shell commands on loopback, while
 * LogMonitor and FileParser read an output file.
 */
package com.ti.uniflash.utilities.sitara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ti.uniflash.tests.harness.Ui;
import com.ti.uniflash.utilities.sitara.ServerMessage.ServerMessageType;
import com.ti.uniflash.utilities.sitara.config.ConfigFile;
import com.ti.uniflash.utilities.sitara.config.ConfigObject;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** What the Sitara session reads: the servers' log lines, messages and output files and their ini files (in the package of ServerMessage). */
public class SitaraParsingTest {

	@Test
	public void serverLogLinesBecomeAddressAssignmentsOrFileRequests() throws Exception {
		// The host name in parentheses and the lease seconds are not checked.
		ServerMessage dhcp = new ServerMessage("Host 00:1a:2b:3c:4d:5e (board) allotted 192.0.2.10 for 600 seconds");
		assertEquals(ServerMessageType.IPAssignment, dhcp.getMsgType());
		assertEquals("00:1a:2b:3c:4d:5e", dhcp.getMacAddr());
		assertEquals("192.0.2.10", dhcp.getIpAddr());

		// The port is dropped from the IP, and the content is the file name without its directory.
		ServerMessage request = new ServerMessage("Client 192.0.2.10:1025 /srv/tftp/u-boot-restore.img, 612 Blocks Served");
		assertEquals(ServerMessageType.TFTPRequest, request.getMsgType());
		assertEquals("192.0.2.10", request.getIpAddr());
		assertEquals("u-boot-restore.img", request.getMsgContent());

		// The MAC is taken from the requested file name's tail and keeps its dashes.
		ServerMessage ready = new ServerMessage("Client 192.0.2.11:1026 /srv/tftp/DebrickTargetReady00-1A-2B-3C-4D-5F, File Not Found");
		assertEquals(ServerMessageType.IPAssignment, ready.getMsgType()); // on Linux no DHCP log reports the board
		assertEquals("00-1A-2B-3C-4D-5F", ready.getMacAddr());
		assertEquals("192.0.2.11", ready.getIpAddr());

		// A line matching neither form throws.
		assertThrows(ServerMessage.InvalidServerMessageException.class, () -> new ServerMessage("Serving on port 69"));
	}

	@Test
	public void iniSectionsAreReadAndAnEntryIsWrittenBackInPlace() throws Exception {
		// Two sections share the name RANGE_SET, a comment line leads, and GLOBAL_OPTIONS has a
		// bare key and AddressTimeout before AddressTime.
		Path dhcp = Files.writeString(Files.createTempFile("opendhcp", ".ini"), "; servers of two interfaces\n[LISTEN_ON]\n"
				+ "10.0.0.1\n10.0.1.1\n\n[RANGE_SET]\nDHCPRange=10.0.0.10-10.0.0.20\nNextServer=10.0.0.1\n[RANGE_SET]\n"
				+ "DHCPRange=10.0.1.10-10.0.1.20\nNextServer=10.0.1.1\n[GLOBAL_OPTIONS]\nLogging\nAddressTimeout=5\nAddressTime=60\n[CTRL_PORT]\n9000\n");
		Path tftp = Files.writeString(Files.createTempFile("opentftp", ".ini"),
				"[LISTEN-ON]\n10.0.0.1\n10.0.1.1\n[HOME]\nhome=/srv/tftp\n[CTRL_PORT]\n9000\n");
		ConfigFile dhcpFile = new ConfigFile(dhcp.toFile());
		ConfigObject config = new ConfigObject(dhcpFile, new ConfigFile(tftp.toFile()));
		// There is one setting per RANGE_SET; index 1 is the second, whose range high is
		// 10.0.1.20.
		assertEquals(2, config.getNetworkInterfaceSettings().size());
		assertEquals("10.0.1.20", config.getNetworkInterfaceSettings().get(1).leaseIpRangeHigh());
		assertEquals("/srv/tftp", config.getTftpHomeFoler());
		assertEquals("9000", config.getControlPort());
		assertEquals("60", config.getLeaseTimeInSec()); // a line without "=" and a longer key come first

		// As the check below shows, the 1 selects the second RANGE_SET; the first keeps
		// NextServer=10.0.0.1.
		config.writeConfigEntryValue(dhcpFile, "RANGE_SET", "NextServer", "10.0.1.2", 1, 0);
		config.writeConfigEntryValue(dhcpFile, "GLOBAL_OPTIONS", "AddressTime", "900");
		dhcpFile.commit();
		String text = Files.readString(dhcp);
		// The comment, the line order and the unchanged lines must survive; only the values
		// differ.
		assertTrue(text.startsWith("; servers of two interfaces\n"));
		assertTrue(text.contains("NextServer=10.0.0.1\n[RANGE_SET]\nDHCPRange=10.0.1.10-10.0.1.20\nNextServer=10.0.1.2\n"));
		assertTrue(text.contains("[GLOBAL_OPTIONS]\nLogging\nAddressTimeout=5\nAddressTime=900\n"));
	}

	@Test
	public void aServerThatClosesItsConnectionLeavesOnlyTheLinesItSent() throws Exception {
		// Uses bash's /dev/tcp to connect to the port given as $1, send one line and exit, which
		// closes the connection.
		Path client = Files.writeString(Files.createTempFile("server", ".sh"), "#!/bin/bash\nexec 3<>/dev/tcp/127.0.0.1/$1\necho served >&3\n");
		client.toFile().setExecutable(true);
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The listening port is appended to the command as its argument.
			TCPServerThread thread = new TCPServerThread(socket, client + " " + socket.getLocalPort());
			List<String> messages = new CopyOnWriteArrayList<String>();
			thread.addListener(messages::add);
			thread.start();
			assertTrue(Ui.waitUntil(() -> !messages.isEmpty(), 5000));
			// The extra second gives any spurious lines after the close time to arrive before the
			// exact-list check.
			Thread.sleep(1000);
			thread.interrupt();
			thread.join();
			assertEquals(List.of("served"), messages);
		}
	}

	@Test
	public void shutdownEndsAServerThreadWhoseServerNeverConnected() throws Exception {
		int port;
		// Binds port 0 to obtain a free port, then closes the socket so the server can use that
		// port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		TCPServer server = new TCPServer(port, List.of("true")); // a server that exits before it connects
		server.launchServerThreads();
		// Runs on another thread so that a blocking shutdown ends in a TimeoutException after 10 s
		// instead of hanging the test.
		CompletableFuture.runAsync(server::shutdown).get(10, TimeUnit.SECONDS);
	}

	@Test
	public void outputFilesReportEachNewLineAndNoMatchWhereTheKeyIsMissing() throws Exception {
		Path log = Files.createTempFile("tftp", ".log");
		LogMonitor monitor = new LogMonitor("true", log.toFile(), "tftp");
		List<String> lines = new CopyOnWriteArrayList<String>();
		monitor.addListener(lines::addAll);
		File output = monitor.filteredOutputFile;
		long created = output.lastModified();
		monitor.startMonitoring();
		try {
			Files.writeString(output.toPath(), "Client 127.0.0.1:1025 /tftphome/debrick.scr, 1 Blocks Served\n");
			// A change therefore cannot be detected by modification time alone, yet the one new
			// line must still be reported.
			output.setLastModified(created); // written again within the time stamp's resolution
			assertTrue(Ui.waitUntil(() -> lines.size() == 1, 5000));
		} finally {
			monitor.writeLogThread.join(); // its command has been started (and, being "true", has ended)
			monitor.stopMonitoring();
		}

		FileParser parser = new FileParser(output);
		// The file holds no "Blocks Failed" line, so the parse gives null.
		parser.setSearchSettings("", "Blocks Failed", FileParser.MatchType.LINE, true);
		assertNull(parser.parseNextInFile());
	}
}
