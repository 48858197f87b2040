/*
 * Runs one external program and talks to it over a line-based TCP connection. run launches the
 * process with Runtime.exec and starts two StreamGobbler threads that drain its stdout and stderr.
 * It then accepts a connection on the shared ServerSocket and starts a monitor thread that reads
 * lines with a 1 s timeout and passes each line to the listeners. The thread then sleeps until it
 * is interrupted; the interrupt triggers shutdown, which stops the monitor, sends
 * SHUTDOWN_PROCESS, closes the socket, interrupts the gobblers and destroys the process if it has
 * not exited. isInitialized records that accept succeeded and gates both monitoring and shutdown.
 */
package com.ti.uniflash.utilities.sitara;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

class TCPServerThread extends Thread {

	/**
	 * When true, every received line and every line of process output is printed to stdout.
	 */
	private static boolean debugPrint = true;

	private BufferedReader inFromClient;
	private DataOutputStream outToClient;

	private ServerSocket welcomeSocket;
	private Socket connectionSocket;

	/**
	 * True only from a successful init until shutdownClientProcessImpl finishes.
	 */
	private boolean isInitialized;

	private Process fProcess;
	private StreamGobbler errGobbler;
	private StreamGobbler outGobbler;

	private Thread monitor;
	private volatile boolean isMonitoring;

	private List<TCPServerListener> listeners;

	private String cmdToExecutable;

	public interface TCPServerListener {
		public abstract void onEventMessage(String str);
	}

	public void addListener(TCPServerListener l) {
		listeners.add(l);
	}

	public void removeListener(TCPServerListener l) {
		listeners.remove(l);
	}

	/**
	 * Listeners are called in the order they were added, on the monitor thread.
	 */
	public void fireListeners(String str) {
		for (TCPServerListener l : listeners) {
			l.onEventMessage(str);
		}
	}

	public TCPServerThread(ServerSocket ssoc, String execCmd)
			throws IOException {
		assert ssoc != null && execCmd != null;

		welcomeSocket = ssoc;
		cmdToExecutable = execCmd;
		isInitialized = false;
		isMonitoring = false;
		listeners = new ArrayList<TCPServerListener>();
	}

	private void init() throws IOException {
		// accept blocks until a client connects; if the ServerSocket is closed while waiting, the
		// IOException ends run without calling shutdown.
		connectionSocket = welcomeSocket.accept();
		// The 1000 ms read timeout makes readLine in the monitor return regularly with
		// SocketTimeoutException, so the loop can check isMonitoring again.
		connectionSocket.setSoTimeout(1000);
		inFromClient = new BufferedReader(new InputStreamReader(
				connectionSocket.getInputStream()));
		outToClient = new DataOutputStream(connectionSocket.getOutputStream());
		isInitialized = true;
	}

	private void shutdown() {
		stopMonitoring();
		shutdownClientProcess();
	}

	private void shutdownClientProcessImpl() {
		try {
			Thread.sleep(500);

			// Closing of the socket also closes the streams.
			connectionSocket.close();
			inFromClient.close();
			outToClient.close();

			Thread.sleep(500);

			destroyOutputStreamGobblers();

			// Checks if process is still running
			fProcess.exitValue();
		} catch (IllegalThreadStateException e) {
			// Interprets as process is still running.
			fProcess.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		isInitialized = false;
	}

	/**
	 * The process is launched before accept blocks, so a connection it opens to the port can be
	 * accepted.
	 */
	private void startClientProcess() throws IOException {
		if (isInitialized == false) {
			fProcess = Runtime.getRuntime().exec(cmdToExecutable);
			startOutputStreamGobblers();
			init();
		}
	}

	private void startOutputStreamGobblers() {
		errGobbler = new StreamGobbler(fProcess.getErrorStream());
		outGobbler = new StreamGobbler(fProcess.getInputStream());

		errGobbler.start();
		outGobbler.start();
	}

	private void destroyOutputStreamGobblers() {
		destroyThread(errGobbler);
		destroyThread(outGobbler);
	}

	private void destroyThread(Thread t) {
		if (t != null) {
			t.interrupt();
			// This only clears the local parameter; the errGobbler and outGobbler fields keep
			// their references.
			t = null;
		}
	}

	/**
	 * Nothing is sent if accept never succeeded. If the write fails, the socket close and process
	 * destroy steps are skipped.
	 */
	private void shutdownClientProcess() {
		if (isInitialized == false) {
			return;
		}

		final String msg_shutdown = "SHUTDOWN_PROCESS";

		try {
			outToClient.writeBytes(msg_shutdown + '\n');
			shutdownClientProcessImpl();

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The reply, if any, arrives later as a line passed to the listeners.
	 */
	public void getClientStatus() throws IOException {
		if (isInitialized == false) {
			return;
		}

		final String msg_getStatus = "GET_PROCESS_STATUS";
		System.out.println(msg_getStatus);

		outToClient.writeBytes(msg_getStatus + '\n');
	}

	private void startMonitoring() {
		if (isMonitoring == true || isInitialized == false) {
			return;
		}
		isMonitoring = true;

		monitor = new Thread(new Runnable() {
			@Override
			public void run() {

				// A null readLine means the client closed its end and ends the loop. Timeouts are
				// ignored silently, and other I/O errors are printed and the loop continues.
				while (isMonitoring) {
					try {
						String clientSentence;

						clientSentence = inFromClient.readLine();
						if (clientSentence == null)
							break; // the client closed its connection

						fireListeners(clientSentence);

						if (debugPrint)
							System.out.println("Received on Monitor: "
									+ clientSentence);

					} catch (IOException e) {
						if (e instanceof SocketTimeoutException == false) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		monitor.start();
	}

	/**
	 * Interrupting does not unblock a socket read, so the join can wait for up to one 1 s read
	 * timeout.
	 */
	private void stopMonitoring() {
		if (isMonitoring == false || isInitialized == false) {
			return;
		}
		isMonitoring = false;

		try {
			monitor.interrupt();
			monitor.join();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			startClientProcess();
			startMonitoring();

			// Only an InterruptedException, such as the one TCPServer.shutdown sends, leaves this
			// loop and runs shutdown.
			while (true) {
				Thread.sleep(1000);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			shutdown();
		}
	}

	// Drains a process output stream so the process does not block on it.
	class StreamGobbler extends Thread {
		InputStream is;

		StreamGobbler(InputStream is) {
			this.is = is;
		}

		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				// The interrupt flag is checked only between lines, so a gobbler blocked in
				// readLine stops only when the stream ends or fails.
				while (!isInterrupted() && (line = br.readLine()) != null) {
					if (debugPrint)
						System.out.println(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Manual test: it binds port 3348, starts one thread, waits 1 s, requests a status and then
	 * waits another 3 s (30 × 100 ms) for replies.
	 */
	public static void main(String[] argv) throws Exception {

		try {
			int port = 3348;

			ServerSocket serverSocket = new ServerSocket(port);
			TCPServerThread serverThread = new TCPServerThread(serverSocket,
					"C:/Users/jdoe/jdoe_view13/sdo-ccs/uniflash/sitara/cpp/projects/SitaraFlash/Release/opentftp.exe -v");

			System.out.println(" --- TCPServer created at port " + port);

			serverThread.addListener(new TCPServerListener() {
				@Override
				public void onEventMessage(String str) {
					System.out.println("ECHO RECEIVED MSG: " + str);
				}
			});

			serverThread.start();

			Thread.sleep(1000);

			serverThread.getClientStatus();

			for (int i = 30; i > 0; --i) {
				Thread.sleep(100);
			}

		} catch (Exception e1) {
			System.out.println(" --- TCPServer creation failed");
		}
	}

}
