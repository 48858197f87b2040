/*
 * Turns off debug-server logging by evaluating the GEL call DEBUG_LogEnable(0) on each CPU that
 * DebugServerConfigurer lists. It then prints a notice to a new stream of the Uniflash debug
 * console.
 */
package com.ti.uniflash.commands;

import com.ti.debug.engine.IDspTask;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.utilities.GelExpressionEvaluator;
import com.ti.uniflash.views.UniflashDebugConsole;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

/***************************************************************************
 * This class handles the stop logging command. It disables the debug server
 * log on every CPU.
 * 
 ***************************************************************************/
public class StopLogging extends ActiveSessionDependentCommand implements
		IHandler
{

	/*
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
	 * .ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{

		for (IDspTask task : DebugServerConfigurer.getInstance().getCpus())
		{
			try
			{
				GelExpressionEvaluator.Evaluate(task,
						"DEBUG_LogEnable(0)", false);
			} catch (Exception e)
			{
				// A failure on one CPU is printed and skipped, so the loop still reaches the other
				// CPUs and the console notice is still printed.
				e.printStackTrace();
			}
		}
		UniflashDebugConsole.getInstance().getNewMessageConsoleStream()
				.println("Stop DS Logging.");

		// The handler always returns null as its result.
		return null;
	}
}
