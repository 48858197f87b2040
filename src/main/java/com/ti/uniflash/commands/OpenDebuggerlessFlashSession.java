package com.ti.uniflash.commands;

import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.views.ConfiguredSession;
import com.ti.uniflash.views.DebuggerlessSession;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenDebuggerlessFlashSession extends AbstractHandler{

	public Object execute(ExecutionEvent arg0) throws ExecutionException {
		return null;
	}

	/**
	 * Initializes a new configuration by making sure the appropriate mutually exclusive features are disabled.
	 * @param sessionType - the session type
	 */
	public void initSession( String sessionType ){
		//  Initialize the DebuggerlessSession
		OpenCCXML.clearFileLock();
		if( ConfiguredSession.getInstance().getCurrentSession() != null ){
			DebugServerConfigurer.getInstance().deconfigureDebugServer();
			ConfiguredSession.getInstance().setNewConfiguration(null);
		}
		DebuggerlessSession.getInstance().initNewConfiguration( sessionType );
	}

	/**
	 * Opens a new session by making sure the appropriate mutually exclusive sessions are closed before activating this configuration.
	 * @param sessionType - the session type
	 */
	public void openSession( String sessionType ) {
		//  Initialize the DebuggerlessSession
		OpenCCXML.clearFileLock();
		if(ConfiguredSession.getInstance().getCurrentSession() != null) {
			DebugServerConfigurer.getInstance().deconfigureDebugServer();
			ConfiguredSession.getInstance().setNewConfiguration(null);
		}
		DebuggerlessSession.getInstance().openConfiguration(sessionType);
	}

	/**
	 * Performs cleanup by shutting down this configuration.
	 * @see com.ti.uniflash.views.DebuggerlessSession#deactivateConfiguration()
	 */
	public void shutdownSession() {
		DebuggerlessSession.getInstance().deactivateConfiguration();
	}

}
