/*
 * Handles the purge-settings command: if a current session is configured, it purges that session's
 * data and prints a confirmation on a new debug console stream; with no session it does nothing.
 */
package com.ti.uniflash.commands;

import com.ti.uniflash.utilities.ActiveSession;
import com.ti.uniflash.views.ConfiguredSession;
import com.ti.uniflash.views.UniflashDebugConsole;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class PurgeSettings extends ActiveSessionDependentCommand implements IHandler
{
	public static final String COMMAND_ID = "com.ti.uniflash.commands.PurgeSettings";
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		ActiveSession currentSession = ConfiguredSession.getInstance().getCurrentSession();
		if (currentSession != null)
		{
			currentSession.purgeData();
			UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Settings purged.");
		}
		// Returns null whether or not a session existed.
		return null;
	}
	
}
