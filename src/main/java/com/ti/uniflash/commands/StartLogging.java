/*
 * Redirects the debug server log of each CPU to a .log file chosen in a save dialog. For each CPU
 * from DebugServerConfigurer, three GEL expressions are evaluated in order: logging is disabled,
 * redirected to the path, and enabled again. A failure on one CPU is printed and the loop
 * continues with the next CPU. The console message is printed in either case.
 */
package com.ti.uniflash.commands;

import com.ti.debug.engine.IDspTask;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.utilities.GelExpressionEvaluator;
import com.ti.uniflash.views.UniflashDebugConsole;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/***************************************************************************
 * This class handles the start logging command. It will open a dialog asking
 * for a log file path and redirect the debug server log of every CPU to it.
 * 
 ***************************************************************************/
public class StartLogging extends ActiveSessionDependentCommand implements
		IHandler
{
	private void startLogging(IDspTask task) throws Exception
	{
		GelExpressionEvaluator.Evaluate(task, "DEBUG_LogEnable(1)", false);
	}

	private void stopLogging(IDspTask task) throws Exception
	{
		GelExpressionEvaluator.Evaluate(task, "DEBUG_LogEnable(0)", false);

	}

	private void setLoggingPath(IDspTask task, String path) throws Exception
	{
		// Backslashes become forward slashes, so "C:\logs\a.log" becomes "C:/logs/a.log" and no
		// backslash appears inside the quoted GEL string literal.
		String f = path.replace('\\', '/');

		GelExpressionEvaluator.Evaluate(task,
				"DEBUG_LogRedirect(\"" + f + "\")", false);
	}

	/*
	 * Restarts logging on every CPU, redirected to the given file.
	 */
	public void startLogging(String path)
	{
		for (IDspTask task : DebugServerConfigurer.getInstance().getCpus())
		{
			// An exception from any step skips the remaining steps for that CPU only, so it can be
			// left with logging disabled.
			try
			{
				stopLogging(task);
				setLoggingPath(task, path);
				startLogging(task);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// This is printed even when some or all CPUs failed.
		UniflashDebugConsole.getInstance().getNewMessageConsoleStream()
				.println("Start DS Log to file: " + path);
	}

	/*
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
	 * .ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{

		FileDialog dialog = new FileDialog(Display.getCurrent()
				.getActiveShell(), SWT.SAVE);
		
		String[] supportedFileType = new String[] { "*.log" };
		
		dialog.setFilterExtensions(supportedFileType);

		String path = dialog.open();

		// A null path means the dialog was cancelled, and logging is left unchanged.
		if (path != null)
		{
			startLogging(path);
		}
		return null;
	}
}
