package com.ti.uniflash.dialogs;

import com.ti.uniflash.utilities.ActiveSession;
import com.ti.uniflash.utilities.SessionUpdatedListener;
import com.ti.uniflash.views.ConfiguredSession;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * This class implements the default model provider 
 * of the entries table.
 * It is a part of session-based interface: the information stored
 * in the entries table is translated to a Session.
 * 
 * This class implements the interface of modification of any entries 
 * inside any of the entries table views.
 *  
 * Main operations supported by this class:<p>
 *   <li> get data
 *   
 *   <li> remove Entry
 *   <li> check Entry
 *   <li> uncheck Entry
 *   
 *   <li> register listeners
 *   <li> notify listeners
 */
public class EntriesTableModelProvider 
{
	/**
	 * Static: one list shared by every provider. Any provider's notification reaches every
	 * registered listener with that provider's cpuPath, so listeners must filter by path.
	 */
	static protected ListenerList listeners;

	protected String cpuPath;
	
	protected ActiveSession currentSession;
	
	public EntriesTableModelProvider(String corePath){
		cpuPath = corePath;
	}
	
	protected void addTableEntry(Object e){
	}
	
	/** Listener registered in the current ActiveSession;
	 * notifies the entries changed listeners when the session is updated
	 */
	protected SessionUpdatedListener fSessionUpdatedListener = new SessionUpdatedListener() {
		@Override
		public void onSessionUpdated() {
			notifyListenersOnEntriesChanged();
		}
	};
	
	protected void registerSessionUpdatedListener() {
		getCurrentSession().getBaseSession().addSessionUpdatedListener(fSessionUpdatedListener);
	}
	
	public void dispose(){
		// getCurrentSession may first switch to the newly configured session, so the listener is
		// removed from whichever session is current.
		if(getCurrentSession() != null){
			getCurrentSession().getBaseSession().removeSessionUpdatedListener(fSessionUpdatedListener);
		}
	}
	
	/**
	 * Follows the configured session lazily. When it changes, the session listener moves from the
	 * old session to the new one. Returns null when no session is configured.
	 */
	protected ActiveSession getCurrentSession(){
		if(currentSession != ConfiguredSession.getInstance().getCurrentSession()){
			if(currentSession != null)
				currentSession.getBaseSession().removeSessionUpdatedListener(fSessionUpdatedListener);
			currentSession = ConfiguredSession.getInstance().getCurrentSession();
			if(currentSession != null){
				registerSessionUpdatedListener();
			}
		}
		return currentSession;
	}
	
	/**
	 * Returns null when there is no session or the lookup for this CPU throws.
	 */
	protected ArrayList<EntryBase> getEntries(){
		try{
			return getCurrentSession().getActiveSessionData(cpuPath).getBaseEntries();
		}catch (final Exception e){
			// no session or no data for this CPU
		}
		return null;
	}
	
	public void addEntriesChangedListener(EntriesChangedListener listener){
		if(listeners == null)
			listeners = new ListenerList();
		listeners.add(listener);
	}
	
	public void removeEntriesChangedListener(EntriesChangedListener listener){
		if(listeners != null){
			listeners.remove(listener);
			// Set to null once empty, so the next add starts a new list.
			if(listeners.isEmpty())
				listeners = null;
		}
	}
	
	protected void notifyListenersOnEntriesChanged()
	{
		if(listeners == null)
			return;
		Object[] rls = listeners.getListeners();
		for (int i = 0; i < rls.length; i++) {
			if (rls[i] instanceof EntriesChangedListener){
				final EntriesChangedListener listener = (EntriesChangedListener) rls[i];
				listener.entriesChanged(cpuPath);
			}
		}
	}
	
	protected void fireEntriesChanged() {
		// The session is updated before listeners are notified, so they read the updated session.
		getCurrentSession().getBaseSession().updateSession();
		notifyListenersOnEntriesChanged();
	}

	public ArrayList<EntryBase> getData(){
		return getEntries();
	}
	
	public void removeAllEntries(){
		getEntries().clear();
		fireEntriesChanged();
	}

	interface EntriesActions{
		public void act(EntryBase entry);
	}
	
	protected void applyEntriesActions(ISelection selection, EntriesActions action){
		if(selection != null && selection instanceof IStructuredSelection){
			final IStructuredSelection ss = (IStructuredSelection)selection;
			// Every selected element must be an EntryBase, or the cast fails.
			for (final Iterator<EntryBase> iterator = ss.iterator(); iterator.hasNext();) {
				final EntryBase entry = iterator.next();
				action.act(entry);
				// Fires once per selected entry, not once per selection: N selected entries cause
				// N session updates and N notifications.
				fireEntriesChanged();
			}
		}
	}
	
	protected void removeEntries(ISelection selection) {
		applyEntriesActions(selection, new EntriesActions() {
			@Override
			public void act(EntryBase entry) {
				getEntries().remove(entry);
			}
		});
	}
	
	protected void checkEntries(ISelection selection) {
		applyEntriesActions(selection, new EntriesActions() {
			@Override
			public void act(EntryBase entry) {
				entry.check();
			}
		});
	}
	
	protected void uncheckEntries(ISelection selection) {
		applyEntriesActions(selection, new EntriesActions() {
			@Override
			public void act(EntryBase entry) {
				 entry.uncheck();
			}
		});
	}
	
	protected void checkTableEntry(EntryBase entry) {
		entry.check();
		fireEntriesChanged();
	}
	
	protected void uncheckTableEntry(EntryBase entry) {
		entry.uncheck();
		fireEntriesChanged();
	}
}
