/*
 * Runs an external monitor script on its own thread, passing it a log file, a keyword and a
 * filtered output file, then polls that output file every 500 ms for lines added since the last
 * poll. A poll that sees a later timestamp or a changed length reopens the file with a fresh
 * FileParser, skips the lines already reported, and hands the rest to each registered
 * LogMonitorListener. lastLine is the only state carried between polls, and lines are counted from
 * the top each time, so the count only stays right while the file is appended to.
 */
package com.ti.uniflash.utilities.sitara;

import com.ti.uniflash.utilities.OSType;
import com.ti.uniflash.views.MainView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.ListenerList;

@Deprecated
public class LogMonitor {
	
	// extensions 
	public interface LogMonitorListener {
		void onFileUpdate(List<String> newLines);
	}
	
	// member variables
	protected File logFile;
	/**
	 * Lives in the runtime app dir and is named after the watched log, e.g. syslog gives
	 * syslog_filteredOutput.txt.
	 */
	protected File filteredOutputFile;
	protected String keyWord;
	/**
	 * Change snapshot compared by isFileUpdated; lastLength starts at 0, so a fresh empty file
	 * whose timestamp is unchanged reports no update.
	 */
	protected long lastModifiedTime;
	protected long lastLength;
	/**
	 * Number of filtered-file lines already passed to listeners, which is also how many lines each
	 * poll skips first.
	 */
	protected int lastLine;
	
	protected TimerTask task;
	protected Timer timer;
	protected ListenerList listeners;
	protected Thread writeLogThread;
	protected CmdExecutor monitorCmd;
	protected String logMonitorScriptPath;
	
	public LogMonitor(String monitorScriptPath, File logFileToMonitor, String key) throws IOException {
		assert (monitorScriptPath != null) && (logFileToMonitor != null) 
				&& logFileToMonitor.exists() && (key != null) && !key.isEmpty();
		
		logMonitorScriptPath = monitorScriptPath; 
		logFile = logFileToMonitor;
		keyWord = key;
		filteredOutputFile = new File (MainView.getRuntimeAppDir() + "/" + logFileToMonitor.getName() + "_filteredOutput.txt");
		
		// Deleting and recreating starts every monitor with an empty file, so a lastLine of 0
		// matches its contents.
		if( filteredOutputFile.exists() )
			filteredOutputFile.delete();
		filteredOutputFile.createNewFile();
		
		lastModifiedTime = filteredOutputFile.lastModified();	
	}
	
	/**
	 * Only Linux yields a command: script path, absolute log path, keyword and absolute output
	 * path joined by single spaces; any other OS yields null.
	 */
	private String constructMonitorCmdString() {
		if( OSType.isLinux() ) {
			String cmd = logMonitorScriptPath + " " + logFile.getAbsolutePath() + " " + 
					keyWord + " " + filteredOutputFile.getAbsolutePath();
			return cmd;
		}
		
		return null;
	}
	
	
	private boolean isFileUpdated(File file) {
		long lastModTime = file.lastModified();
		long length = file.length();
		
		// A later timestamp or any length change, growth or shrink, counts; both snapshots then
		// advance so the same state is not reported twice.
		if( lastModTime > lastModifiedTime || length != lastLength ) {
			lastModifiedTime = lastModTime;
			lastLength = length;
			return true;
		}
		return false;
	}
	
	private void monitorProc() {
		// TODO: if log file has been cleaned up, no update will be notified
		if( isFileUpdated(filteredOutputFile) ) {
			// look for new updates
			try {
				FileParser parser = new FileParser(filteredOutputFile);
				
				// find start pos
				for( int i = 0; i < lastLine; i++ ) {
					// Every line starts with the empty string, so each call reads exactly one
					// line; lastLine calls step past what earlier polls reported.
					parser.getLineBegins("");
				}
				
				// get new lines
				List<String> newLines = new ArrayList<String>();
				String currentLine = "";
				while( currentLine != null ) {
					currentLine = parser.getLineBegins("");
					
					if( currentLine != null ) {
						// record new line found
						newLines.add(currentLine);
						lastLine ++;
					}
				}
				parser.close();
				
				// notify listeners
				assert (newLines.size() > 0);
				// Listeners are called on the Timer's thread.
				fireListeners(newLines);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void startMonitoring() throws IOException, InterruptedException {
		
		// exec() is run on a separate thread so that startMonitoring goes on to schedule the
		// polling timer without waiting for it.
		monitorCmd = new CmdExecutor(constructMonitorCmdString());
		
		// start to monitor 
		writeLogThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					monitorCmd.exec();
				} catch (IOException e) {
					e.printStackTrace(); // TODO: handle exception
				} catch (InterruptedException e) {
					e.printStackTrace(); // TODO: handle exception
				}
			}
			
		});
		writeLogThread.start();
		
		// start timer
		monitor();
	}
	
	private void monitor() {
		task = new TimerTask() {

			@Override
			public void run() {
				monitorProc();
			}
			
		};
				
		timer = new Timer();
		// First poll at once, then every 500 ms on the Timer's single background thread, so polls
		// never overlap.
		timer.schedule(task, 0, 500);
	}
	
	public void stopMonitoring() {
		// Stops later polls and then shuts down the script executor; lastLine and the filtered
		// file are left as they are.
		timer.cancel();
		monitorCmd.shutdown();
	}
	
	public void addListener(LogMonitorListener listener) {
		if(listeners == null)
			listeners = new ListenerList();
		
		// verify if exists already
		for( int i = 0; i < listeners.getListeners().length; i++ ) {
			if( listeners.getListeners()[i] == listener)
				return;
		}
		
		listeners.add(listener);
	}
	
	public void removeListener(LogMonitorListener listener) {
		if(listeners != null) {
			listeners.remove(listener);
			// Dropping an empty list lets fireListeners return early.
			if (listeners.isEmpty()) 
				listeners = null;
		}
	}
	
	protected void fireListeners(Object eventData) {
		if(listeners == null)
			return;
		
		Object[] rls = listeners.getListeners();
		for( int i = 0; i < rls.length; i++ ) {
			// Entries that are not LogMonitorListener are skipped; eventData is cast to
			// List<String> without a check.
			if (rls[i] instanceof LogMonitorListener) {
				LogMonitorListener listener = (LogMonitorListener) rls[i];
				listener.onFileUpdate((List<String>)eventData);
			}
		}
	}
	
}
