/*
 * Creates one Eclipse message console, registers it with the console manager, and hands out new
 * streams to it, each starting with a time-of-day prefix. Error streams are red with normal font
 * and warning streams are italic with the default color. Both are built inside Display.syncExec,
 * so the stream setup runs on the UI thread and the caller gets the result back.
 */
package com.ti.uniflash.views;

import java.sql.Time;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class UniflashDebugConsole
{

	private static UniflashDebugConsole instance = null;
	private MessageConsole messageConsole;
	private Color colorRed;
	
	private UniflashDebugConsole()
	{
		this.init();
	}
	
	public static UniflashDebugConsole getInstance()
	{
		if (instance == null)
		{
			instance = new UniflashDebugConsole();
		}
		return instance;
	}
	
	private void init()
	{
		// Display.getCurrent belongs to the calling thread, so this color is made on whichever
		// thread first calls getInstance.
		this.colorRed = new Color(Display.getCurrent(), 255, 0, 0);
		this.messageConsole = new MessageConsole("Uniflash Debug Console", null);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[]{this.messageConsole});
	}
	
	private MessageConsoleStream getNewMessageStream()
	{	
		return messageConsole.newMessageStream();
	}
	
	public MessageConsoleStream getNewMessageConsoleStream()
	{
		MessageConsoleStream newStream = this.getNewMessageStream();
		Time time = new Time((new Date()).getTime());
		// java.sql.Time prints as hh:mm:ss, so a stream opened at 14:05:09 starts with "[14:05:09]
		// " and no date is shown.
		newStream.print("[" + time.toString() + "] ");
		return newStream;
	}
	
	public MessageConsoleStream getNewMessageConsoleStream(final Color color, int font)
	{
		final MessageConsoleStream stream = this.getNewMessageConsoleStream();
		stream.setFontStyle(font);
		if(color != null)
		{
			// setColor is done on the UI thread; with a null color the stream keeps the console
			// default.
			Display.getDefault().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					stream.setColor(color);
				}
			});
		}
		return stream;
	}
	
	public MessageConsoleStream getNewErrorConsoleStream()
	{
		// The one-element array carries the stream out of the runnable, since an anonymous class
		// can only capture final locals.
		final MessageConsoleStream[] stream = new MessageConsoleStream[1];
		Display.getDefault().syncExec(new Runnable()
		{
			
			@Override
			public void run()
			{
				stream[0] = getNewMessageConsoleStream(colorRed, SWT.NONE);
			}
		});
		return stream[0];
	}
	
	public MessageConsoleStream getNewWarningConsoleStream()
	{
		final MessageConsoleStream[] stream = new MessageConsoleStream[1];
		Display.getDefault().syncExec(new Runnable()
		{
			
			@Override
			public void run()
			{
				stream[0] = getNewMessageConsoleStream(null, SWT.ITALIC);
			}
		});
		return stream[0];
	}
}
