/*
 * Starts and stops the external TFTP server program, and on Windows also the DHCP server program,
 * through a single shared TCPServer whose control port and folder come from the two ini files.
 * start() checks the Linux prerequisites, opens the control socket, launches the child programs
 * and runs a monitor thread that polls the shared message queue every 500 ms and hands each
 * message to CentralRepository. On Linux a second thread restarts the system isc-dhcp-server
 * service every 2 s. Both loops watch the volatile isMonitoring flag. stop() clears that flag,
 * joins the threads, stops the service, copies dhcpd.conf back into /etc/dhcp and shuts the
 * TCPServer down.
 */
package com.ti.uniflash.utilities.sitara;

import com.ti.uniflash.dialogs.MessageBoxes;
import com.ti.uniflash.utilities.OSType;
import com.ti.uniflash.utilities.sitara.config.ConfigFile;
import com.ti.uniflash.utilities.sitara.config.ConfigObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

public class ServerController {

	public static final String OPENDHCP_INI = "/opendhcp.ini";
	public static final String OPENTFTP_INI = "/opentftp.ini";

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static ServerController instance = null;

	private TCPServer server;
	private ConfigObject conf;
	private Thread monitor;
	/**
	 * Set true in start before either worker thread runs and false in stop; both worker loops exit
	 * once they see it false.
	 */
	private volatile boolean isMonitoring;

	/**
	 * When true, the constructor registers no workbench listener, so main can run without a
	 * running workbench; main sets it before constructing.
	 */
	public static boolean debug = false;

	private Thread cmdThread;

	private ServerController() {

		// If an ini file cannot be read or the port is not a number, the exception is printed and
		// conf and server stay null.
		try {
			// Read config file

			ConfigFile dhcpConf = new ConfigFile(new File(getServersFolderPath() + OPENDHCP_INI));
			ConfigFile tftpConf = new ConfigFile(new File(getServersFolderPath() + OPENTFTP_INI));

			conf = new ConfigObject(dhcpConf, tftpConf);
			// Init TCPServer
			server = new TCPServer(Integer.parseInt(conf.getControlPort()),
					getServerExecCmds());

			isMonitoring = false;

		} catch (NumberFormatException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		if (debug == false) {

			IWorkbench workbench = PlatformUI.getWorkbench();
			// The pre-shutdown hook stops the servers and returns true so the workbench shutdown
			// goes ahead.
			workbench.addWorkbenchListener(new IWorkbenchListener() {

				@Override
				public boolean preShutdown(IWorkbench workbench, boolean forced) {
					stop();
					return true;
				}

				@Override
				public void postShutdown(IWorkbench workbench) {
				}
			});
		}

	}

	public static ServerController getInstance() {
		if (instance == null) {
			instance = new ServerController();
		}
		return instance;
	}

	public ConfigObject getConfigObject() {
		return conf;
	}

	/**
	 * A non-empty system property overrides the path; otherwise the path is built from the install
	 * location URL, e.g. "file:/opt/app/" gives "/opt/app//../third_party/sitara".
	 */
	public static String getServersFolderPath() {

		String path;
		if ((path = System
				.getProperty("com.ti.uniflash.utilities.sitara.flashProgrammerAbsPath")) != null
				&& path.isEmpty() == false) {
			return path;
		}
		String eclipsePath = Platform.getInstallLocation().getURL()
				.toExternalForm();
		String subfolderPath = "/../third_party/sitara";
		String sitaraServersDir = eclipsePath
				.substring("file:".length()) + subfolderPath;

		return sitaraServersDir;
	}

	private String getTftpServerExecutionCmd() {
		return getServersFolderPath() + getTftpServerExecutable();
	}

	private String getDhcpServerExecutionCmd() {
		return getServersFolderPath() + getDhcpServerExecutiable();
	}

	/**
	 * Runtime.exec splits the command on whitespace, so "-v" reaches the Windows program as a
	 * separate argument.
	 */
	private String getTftpServerExecutable() {
		if (OSType.isWin())
			return "/opentftp.exe -v";
		else if (OSType.isLinux())
			return "/opentftp";
		else
			return null;
	}

	private String getDhcpServerExecutiable() {
		if (OSType.isWin())
			return "/opendhcp.exe -v";
		else if (OSType.isLinux())
			return "/opendhcp";
		else
			return null;
	}

	/**
	 * TFTP is always listed first; DHCP is listed only on Windows, because on Linux the
	 * isc-dhcp-server service is driven by OSSpecificStart instead. Each entry becomes one
	 * TCPServerThread.
	 */
	private List<String> getServerExecCmds() {
		List<String> list = new ArrayList<String>();
		list.add(getTftpServerExecutionCmd());

		if (OSType.isWin()) {
			list.add(getDhcpServerExecutionCmd());
		}

		return list;
	}

	/**
	 * Returns true only on Linux when either /etc/dhcp/dhcpd.conf or /etc/default/isc-dhcp-server
	 * is missing; on other systems it always returns false.
	 */
	private boolean checkStartRequirementFailed() {

		boolean ret = false;

		if (OSType.isLinux()) {
			File dhcpdConf = new File("/etc/dhcp/dhcpd.conf");
			File dhcpdInterface = new File("/etc/default/isc-dhcp-server");

			boolean isDhcpdConfPresent = dhcpdConf.exists();
			boolean isDhcpdInterfacePresent = dhcpdInterface.exists();

			if (!isDhcpdConfPresent || !isDhcpdInterfacePresent) {
				ret = true;
			}

		}

		return ret;
	}

	public void start() {

		if (checkStartRequirementFailed()) {
			String errMsg = "Please ensure you are running on Ubuntu with isc-dhcp-server installed.";
			MessageBoxes.createConsoleOutputMsgBox(errMsg, SWT.ICON_ERROR);
			return;
		}

		// A second start while already running does nothing.
		if (isMonitoring) {
			return;
		}

		// The port is read again from conf, so a port changed after construction is used on this
		// start.
		server.setPort(Integer.parseInt(conf.getControlPort()));
		server.launchServerThreads();

		monitor = new Thread(new Runnable() {

			@Override
			public void run() {
				// At most one message is taken per 500 ms pass; a failure while processing one
				// message is printed and the loop goes on. The interrupt from stop wakes the
				// sleep, and the cleared flag then ends the loop.
				while (isMonitoring) {

					String msg;
					if ((msg = server.getMsgQueue().poll()) != null) {
						try {
							CentralRepository.getInstance()
									.processServerMessage(
											new ServerMessage(msg));

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		});

		// Set before OSSpecificStart and monitor.start, because both loops exit at once if the
		// flag is still false.
		isMonitoring = true;

		OSSpecificStart();

		monitor.start();

	}

	private void OSSpecificStart() {

		if (OSType.isLinux() == false)
			return;

		// While monitoring, the service restart runs again every 2 s.
		final CmdExecutor cmd = new CmdExecutor(
				"service isc-dhcp-server restart");

		cmdThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isMonitoring) {
					try {
						cmd.exec();

						Thread.sleep(2000);

					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		cmdThread.start();

	}

	/**
	 * The join waits for cmdThread to finish its current exec and 2 s sleep, since it is not
	 * interrupted. The service is stopped before dhcpd.conf is copied back.
	 */
	private void OSSpecificStop() {
		if (OSType.isLinux() == false)
			return;

		CmdExecutor cmd = new CmdExecutor("service isc-dhcp-server stop");
		CmdExecutor cmdRestore = new CmdExecutor("cp '" + getServersFolderPath()
				+ "/dhcpd.conf' " + "/etc/dhcp/dhcpd.conf");
		try {
			cmdThread.join();
			cmd.exec();
			cmdRestore.exec();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the flag is cleared, the monitor is joined, the Linux service is stopped, and
	 * the socket and child threads are closed last.
	 */
	public void stop() {
		if (isMonitoring == false) {
			return;
		}

		isMonitoring = false;

		monitor.interrupt();
		try {
			monitor.join();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		OSSpecificStop();

		server.shutdown();

	}

	public boolean isStarted() {
		return isMonitoring;
	}

	/**
	 * Standalone run: debug is set before construction so no workbench is needed, and the
	 * controller is built directly rather than through getInstance.
	 */
	public static void main(String[] args) {
		try {

			debug = true;

			ServerController sc = new ServerController();

			sc.start();

			boolean done = false;

			while (!done) {
				Thread.sleep(500);
			}

			sc.stop();

			System.out.println("DONE!");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
