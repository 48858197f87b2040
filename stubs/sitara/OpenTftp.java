/*
 * Stands in for TI's patched OpenTFTP server of the Sitara flash session (run as a single-file program by the
 * opentftp script). It reads opentftp.ini ([LISTEN-ON] addresses, [HOME] folder, [CTRL_PORT]), connects to UniFlash's
 * control port on this machine, serves TFTP read requests (RFC 1350, octet) from the home folder on port 69 of each
 * listen address, reports each request as a log line "Client <ip>:<port> <path>, <result>" over the control
 * connection, and ends when it receives SHUTDOWN_PROCESS.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike OpenTFTP, which can also accept write requests and negotiate options such as blksize,
 * this stub serves only read requests, answers every other opcode with error 4, and ignores any
 * options in the request, so every transfer uses 512-byte blocks.
 */
public class OpenTftp {
	private static PrintWriter control;

	public static void main(String[] args) throws Exception {
		Path ini = Path.of(args[0]).toAbsolutePath();
		Map<String, List<String>> sections = new LinkedHashMap<>();
		List<String> current = null;
		for (String line : Files.readAllLines(ini)) {
			if (line.matches("^\\[.+\\]$"))
				sections.put(line.substring(1, line.length() - 1), current = new ArrayList<>());
			else if (current != null && line.matches("^[a-zA-Z0-9_/].*"))
				current.add(line.substring(line.indexOf('=') + 1).trim());
		}
		Path home = ini.getParent().resolve(sections.get("HOME").get(0)).normalize();
		int port = Integer.parseInt(sections.get("CTRL_PORT").get(0));

		Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
		control = new PrintWriter(socket.getOutputStream(), true);
		for (String address : sections.get("LISTEN-ON")) {
			DatagramSocket listener = new DatagramSocket(new InetSocketAddress(address, 69));
			Thread t = new Thread(() -> serve(listener, home));
			t.setDaemon(true);
			t.start();
			System.out.println("Serving " + home + " on " + address + ":69");
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		String command;
		while ((command = in.readLine()) != null && !command.equals("SHUTDOWN_PROCESS"))
			System.out.println("Control: " + command);
		System.exit(0);
	}

	private static synchronized void log(String line) {
		System.out.println(line);
		control.println(line);
	}

	private static void serve(DatagramSocket listener, Path home) {
		byte[] buffer = new byte[516];
		while (true) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				listener.receive(request);
				ByteBuffer data = ByteBuffer.wrap(request.getData(), 0, request.getLength());
				int opcode = data.getShort();
				String name = new String(request.getData(), 2, request.getLength() - 2, StandardCharsets.US_ASCII).split("\0")[0];
				InetSocketAddress client = (InetSocketAddress) request.getSocketAddress();
				Path file = home.resolve(name.replaceFirst("^/+", "")).normalize();
				try (DatagramSocket transfer = new DatagramSocket()) {
					String result;
					if (opcode != 1)
						result = error(transfer, client, 4, "Only read requests are served");
					else if (!file.startsWith(home) || !Files.isRegularFile(file))
						result = error(transfer, client, 1, "File Not Found");
					else
						result = send(transfer, client, Files.readAllBytes(file));
					log("Client " + client.getAddress().getHostAddress() + ":" + client.getPort() + " " + file + ", " + result);
				}
			} catch (IOException e) {
				System.out.println("Error " + e);
			}
		}
	}

	private static String error(DatagramSocket socket, InetSocketAddress client, int code, String message) throws IOException {
		byte[] text = message.getBytes(StandardCharsets.US_ASCII);
		ByteBuffer packet = ByteBuffer.allocate(5 + text.length).putShort((short) 5).putShort((short) code).put(text).put((byte) 0);
		socket.send(new DatagramPacket(packet.array(), packet.capacity(), client));
		return message;
	}

	/** Sends the file in 512-byte blocks, each resent until acknowledged. */
	private static String send(DatagramSocket socket, InetSocketAddress client, byte[] content) throws IOException {
		socket.setSoTimeout(1000);
		int blocks = content.length / 512 + 1;
		for (int block = 1; block <= blocks; block++) {
			int from = (block - 1) * 512, length = Math.min(512, content.length - from);
			ByteBuffer packet = ByteBuffer.allocate(4 + length).putShort((short) 3).putShort((short) block).put(content, from, length);
			boolean acknowledged = false;
			for (int attempt = 0; attempt < 5 && !acknowledged; attempt++) {
				socket.send(new DatagramPacket(packet.array(), packet.capacity(), client));
				try {
					DatagramPacket ack = new DatagramPacket(new byte[516], 516);
					socket.receive(ack);
					ByteBuffer a = ByteBuffer.wrap(ack.getData());
					acknowledged = a.getShort() == 4 && (a.getShort() & 0xFFFF) == (block & 0xFFFF);
				} catch (SocketTimeoutException e) {
					// resend
				}
			}
			if (!acknowledged)
				return "Timed Out at block " + block;
		}
		return blocks + " Blocks Served";
	}
}
