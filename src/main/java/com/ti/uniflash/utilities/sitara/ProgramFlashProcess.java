/*
 * Drives one flash run by starting four concurrent pieces: a LogMonitor on the TFTP log whose new
 * lines feed the ProgressParser, the flash script on its own thread, a 500 ms timer that ends the
 * run once the parser reports done, and a watcher that prompts the user when a flag file appears.
 * startProcess blocks its caller until isStopped turns true. stopProcess tears the pieces down,
 * runs the restore script and sets isStopped; it is reached from the timer or from a failed start.
 */
package com.ti.uniflash.utilities.sitara;

import com.ti.uniflash.dialogs.MessageBoxes;
import com.ti.uniflash.views.UniflashDebugConsole;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

@Deprecated
public class ProgramFlashProcess {
	/**
	 * Its appearance tells the watcher thread to show the boot-switch prompt.
	 */
	private static final String FLAG_FILE_PATH = "/tmp/sitara-flash-ui.flag";
	
	private ResourceProvider rp;
	private LogMonitor monitor;
	private CmdExecutor executor;
	private ProgressParser progressParser;
	private Timer timer;
	/**
	 * Volatile because the caller's wait loop, the timer task, the watcher thread and the UI
	 * runnable all read it on different threads.
	 */
	private volatile boolean isStopped;
	private ScriptManager script;
	
	public ProgramFlashProcess(ResourceProvider rp, ProgressParser pp) {
		assert( rp != null && pp != null  );
		this.rp = rp;
		progressParser = pp;
		
		// Starts true so the watcher loop and getIsStopped report idle until startProcess runs.
		isStopped = true;
		script = new ScriptManager(rp);
	}
	
	public ResourceProvider getResourceProvider() {
		return this.rp;
	}
	
	public boolean getIsStopped() {
		return isStopped;
	}
	
	public void startProcess() {
		try {
			// isDone() == true means that the progress ends
			isStopped = false;
			startLogMonitor();
			startFlashProgramming();
			startProgressMonitor();
			startMonitorForReadyFlagFile();
			
			// Polls twice a second; only stopProcess setting isStopped ends the wait.
			while (isStopped == false) {
				Thread.sleep(500);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Cleans up whatever was already started; the null checks in stopProcess cover pieces
			// that were not.
			stopProcess();
		}
	}
	
	public void stopProcess() {
		if (monitor != null)
			monitor.stopMonitoring();
		if (executor != null)
			executor.shutdown();
		// When reached from the progress timer's own task, cancel lets that run finish and stops
		// any later ones.
		if (timer != null)
			timer.cancel();
		
		try {
			
			// Waits one second after the shutdowns before running the restore script.
			Thread.sleep(1000);
			
			// The restore command comes from ScriptManager with argument "2" and is run and shut
			// down on the calling thread.
			CmdExecutor restore_executor = script.stopProgramFlash("2");
			restore_executor.exec();
			restore_executor.shutdown();
			UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("System states restored.");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		

		isStopped = true;
		UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("The flash programming has finished.");
	}
	
	protected void startMonitorForReadyFlagFile()
	{
		Thread monitor = new Thread(new Runnable() {

			@Override
			public void run() {
				File flagFile = new File(FLAG_FILE_PATH);
				// Checks once a second and exits without a prompt if the run stops first, so the
				// prompt is shown at most once.
				while(isStopped == false) {
					try {
						if(flagFile.exists()) {
							showMessageBox();
							break;
						} else {
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			private void showMessageBox() {
				Display.getDefault().asyncExec(new Runnable() {
		            public void run() {
		            	// Rechecked because asyncExec runs this later on the UI thread, by which
		            	// time the run may have ended.
		            	if (isStopped == false)
		            		MessageBoxes.createConsoleOutputMsgBox("Please set the boot switches and turn on/reset the board now, then click on OK.", "Notification", SWT.ICON_INFORMATION);
		            }
		        });
				
				UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Start flash programming.");
			}
			
		});
		
		monitor.start();
		
	}
	
	protected void startProgressMonitor() {
		TimerTask task = new TimerTask() {
			public void run() {
				// Runs on the Timer's thread, so stopProcess and its one-second sleep run there
				// too.
				if (progressParser.isDone()) {
					stopProcess();
				}
			}
		};
		
		timer = new Timer();
		timer.schedule(task, 0, 500);
	}

	
	protected void startLogMonitor() throws IOException, InterruptedException {
		// The keyword "tftp" is handed to the monitor script along with the log path.
		monitor = new LogMonitor(rp.getLogMonitorScriptPath(), new File(rp.getTFTPOutputLogPath()), "tftp");
		monitor.addListener(new LogMonitor.LogMonitorListener() {

			@Override
			public void onFileUpdate(List<String> newLines)
			{
				String newLine = "";
				for (Iterator<String> job = newLines.iterator(); job.hasNext();) {
					newLine = job.next();
					System.out.println(newLine);
					UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println(newLine);
					// Each line goes to stdout, the debug console and then the parser, in that
					// order.
					progressParser.update(newLine);
				}
			}
		});
	
		monitor.startMonitoring();
	}
	
	protected void startFlashProgramming() throws IOException, InterruptedException {
		executor = script.programFlash();
		Thread flashThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					executor.exec();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		flashThread.start();
	}
}
