/*
 * Turns a stream of log lines into a percentage: lines are ignored until one contains the start
 * marker, after which each line matching a progress marker advances a counter and reports
 * counter*100/markerCount to registered IProgressUpdateListeners. isDone turns true once the
 * counter equals the number of markers. Markers are used as regular expression fragments, so
 * metacharacters in them are not matched literally.
 */
package com.ti.uniflash.utilities.sitara;

import com.ti.uniflash.dialogs.IProgressProvider;
import com.ti.uniflash.targetCommunication.IProgressUpdateListener;
import com.ti.uniflash.utilities.Logger;
import com.ti.uniflash.views.UniflashDebugConsole;

import org.eclipse.core.runtime.ListenerList;

@Deprecated
public class ProgressParser implements IProgressProvider {
	private ListenerList listeners;
	private String startMarker;
	private String[] progressMarkers;
	private int progressIdx;
	
	/**
	 * Optional; null or empty means nothing is printed when the start marker is seen.
	 */
	private String startMarkerReachedMsg;
	private boolean isStartMarkerReached;
	
	public ProgressParser(String start, String[] items, String startMsg) {
		init (start, items, startMsg);
	}
	
	public ProgressParser (String start, String[] items) {
		init(start, items, null);
	}
	
	private void init(String start, String[] items, String startMsg) {
		startMarker = start;
		progressMarkers = items;
		progressIdx = 0;
		
		startMarkerReachedMsg = startMsg;
	}
	
	/* implement IProgressProvider */
	@Override
	public void addProgressUpdateListener(IProgressUpdateListener listener) {			
		if(listeners == null)
			listeners = new ListenerList();
		listeners.add(listener);
	}

	@Override
	public void removeProgressUpdateListener(IProgressUpdateListener listener) {
		if( listeners != null ) {
			listeners.remove(listener);
			if (listeners.isEmpty()) 
				listeners = null;
		}
	}

	public void update(String input) {
		assert (progressIdx < progressMarkers.length);
		
		// Checked on every line, so the message prints each time a line contains the start marker,
		// and that same line is then tested against the progress markers.
		if ( input.matches(".*" + startMarker + ".*") ) {
			isStartMarkerReached = true;
			Logger.PRINTLN("start marker reached.");
			if (startMarkerReachedMsg != null && !startMarkerReachedMsg.isEmpty())
				UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println(startMarkerReachedMsg);
		}
		
		if( isStartMarkerReached == false )
			return;
		
		// Markers are tried in array order and only the first match counts; the counter rises by
		// one whichever index matched.
		for( int i = 0; i < progressMarkers.length; i++ ) {
			
			String marker = progressMarkers[i];
			
			if(input.matches(".*" + marker + ".*")) {
			
				assert(i == progressIdx);
				progressIdx++;
				// Integer division: with 3 markers the reports are 33, 66 and 100.
				fireListeners(progressIdx * 100 / progressMarkers.length);
				break;
			}
		}
	}
	
	public boolean isDone() {
		if (isStartMarkerReached == false)
			return false;
		if (progressIdx == progressMarkers.length)
			return true;
		return false;
	}
	
	public void fireListeners(int percentage) {
		String printout = ">>>>>>>>>> Progress: " + percentage;
		System.out.println(printout); 
		UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println(printout);
		
		// The progress line is printed even when no listener is registered; the second argument to
		// onProgressUpdated is always null.
		Object[] listenerArray = listeners == null ? null : listeners.getListeners();
		
		if (listenerArray == null)
			return;
		
		for (int i = 0; i < listenerArray.length; i++) {
			if (listenerArray[i] instanceof IProgressUpdateListener) {
				IProgressUpdateListener l = (IProgressUpdateListener) listenerArray[i];
				l.onProgressUpdated(percentage, null);
			}
		}
	}
}
