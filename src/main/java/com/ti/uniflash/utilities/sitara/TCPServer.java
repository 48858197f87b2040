/*
 * Owns the control ServerSocket and one TCPServerThread per executable command. Every line a
 * thread receives goes into a ConcurrentLinkedQueue, which callers poll through getMsgQueue.
 * launchServerThreads binds the socket on the current port, creates all threads and then starts
 * them. shutdown closes the socket, interrupts and joins each thread, and empties the list so a
 * later launch starts fresh.
 */
package com.ti.uniflash.utilities.sitara;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class TCPServer {

	private ServerSocket serverSocket = null;

	private int fPortNum;
	private List<TCPServerThread> TCPServerThreads;

	private Queue<String> messageQueue;

	private List<String> serverExecCmds;

	public TCPServer(int portNum, List<String> execCmds) throws IOException {
		// This assert is checked only when the JVM runs with assertions enabled.
		assert execCmds != null && !execCmds.isEmpty();

		fPortNum = portNum;
		messageQueue = new ConcurrentLinkedQueue<String>();
		TCPServerThreads = new ArrayList<TCPServerThread>();
		serverExecCmds = execCmds;
	}

	public void setPort(int port) {
		fPortNum = port;
	}

	public void launchServerThreads() {
		try {
			// If the port cannot be bound, the message is printed and the whole JVM exits with
			// status -1.
			serverSocket = new ServerSocket(fPortNum);

			// All threads share this one socket, and each thread's accept takes the next incoming
			// connection.
			for (String cmd : serverExecCmds) {
				TCPServerThread serverThread = new TCPServerThread(
						serverSocket, cmd);
				serverThread.addListener(new TCPServerThread.TCPServerListener() {

					@Override
					public void onEventMessage(String str) {
						// The listener runs on each thread's monitor thread; the concurrent queue
						// lets ServerController poll it from another thread.
						messageQueue.add(str);
					}
				});
				TCPServerThreads.add(serverThread);
			}

			for (TCPServerThread server : TCPServerThreads) {
				server.start();
			}

		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("exception on launchServerThreads on port: "
					+ fPortNum + ", " + e.getMessage());
			System.exit(-1);

		}

	}

	public Queue<String> getMsgQueue() {
		return messageQueue;
	}

	public void shutdown() {
		try {
			// Closing the socket ends a server thread that still waits for its client.
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			for (TCPServerThread server : TCPServerThreads) {
				server.interrupt();
				server.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// The list is cleared in finally, so it is empty even when a join is interrupted.
			TCPServerThreads.clear();
		}
	}

}
