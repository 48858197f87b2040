/*
 * Holds the single process-wide record of the chosen CCXML configuration path and the
 * ActiveSession built for it, and tells registered listeners when that configuration changes.
 * setNewConfiguration does the switch in order: it saves the old session, deactivates any
 * debuggerless session, builds a new ActiveSession from the configurer's CPU names, then notifies
 * listeners. A workbench listener added when the instance is created saves the current session
 * again before shutdown.
 */
package com.ti.uniflash.views;

import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.utilities.ActiveSession;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

public class ConfiguredSession
{
	
	/**
	 * Runs only from the first getInstance call, so the shutdown hook is added once, and it needs
	 * the workbench to be running already.
	 */
	private ConfiguredSession()
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.addWorkbenchListener(new IWorkbenchListener()
		{
			
			@Override
			public void postShutdown(IWorkbench workbench)
			{
				
			}
			
			@Override
			public boolean preShutdown(IWorkbench workbench, boolean forced)
			{
				ConfiguredSession.this.saveCurrentSession();
				// Returning true lets the shutdown go ahead once the save is done.
				return true;
			}
		});
	}

	private ListenerList		listeners	= null;
	private String				ccxmlPath	= null;
	private ActiveSession		currentSession = null;
	private static ConfiguredSession	instance	= null;
	
	public String getCCXMLPath()
	{
		return this.ccxmlPath;
	}
	
	public ActiveSession getCurrentSession()
	{
		return this.currentSession;
	}
	
	public static ConfiguredSession getInstance()
	{
		if (instance == null)
		{
			instance = new ConfiguredSession();
		}
		
		return instance;
	}
	
	public void addConfiguredSessionListener(ConfiguredSessionListener _listener)
	{
		if (this.listeners == null)
		{
			this.listeners = new ListenerList();
		}
		this.listeners.add(_listener);
	}
	
	public void removeConfiguredSessionListener(ConfiguredSessionListener _listener)
	{
		if (this.listeners != null)
		{
			this.listeners.remove(_listener);
			// Dropping the emptied list makes fireCCXMLChanged return at once until a listener is
			// added again.
			if (this.listeners.isEmpty())
			{
				this.listeners = null;
			}
		}
	}
	
	protected void fireCCXMLChanged(String ccxmlPath)
	{
		if (this.listeners == null)
			return;
		
		Object rls[] = this.listeners.getListeners();
		
		for (int i = 0; i < rls.length; i++)
		{
			// Registered listeners that do not also implement ICCXMLListener are skipped.
			if (rls[i] instanceof ICCXMLListener)
			{
				ICCXMLListener listener = (ICCXMLListener) rls[i];
				listener.ccxmlChanged();
			}
		}
		
	}

	private void saveCurrentSession()
	{
		if(this.currentSession!=null)
			this.currentSession.copyToFinalPosition();
	}

	public void setNewConfiguration(String ccxmlPath)
	{
		this.ccxmlPath = ccxmlPath;
		
		int strArraySize = DebugServerConfigurer.getInstance().getCpus().size();
		
		String [] cpuNamesArray = new String[strArraySize];
		
		for (int i = 0; i < strArraySize; i++)
		{
			// Names keep the configurer's CPU order; for example, two CPUs give a two-element
			// array with the first CPU's name at index 0.
			cpuNamesArray[i] = DebugServerConfigurer.getInstance().getCpus().get(i).getName();
		}
		
		// The previous session is saved before currentSession is overwritten below.
		this.saveCurrentSession();

		DebuggerlessSession.getInstance().deactivateConfiguration();
		
		if (ccxmlPath != null)
		{
			this.currentSession = new ActiveSession(ccxmlPath, cpuNamesArray);
		}
		else this.currentSession = null;
		this.fireCCXMLChanged(ccxmlPath);
		
	}
}
