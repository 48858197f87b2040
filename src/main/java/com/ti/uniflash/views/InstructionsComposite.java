package com.ti.uniflash.views;

import com.ti.uniflash.commands.NewCCXML;
import com.ti.uniflash.utilities.Logger;
import com.ti.uniflash.utilities.MRUCache;
import com.ti.uniflash.utilities.SharedSession;
import com.ti.uniflash.utilities.SharedSessionData;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Builds the quick start page directly into the given parent. Layout and children are added to
 * that parent, not to a new composite.
 */
public class InstructionsComposite
{

	public InstructionsComposite(Composite inParent)
	{
		parent = inParent;
		comp = null;
	}
	
	protected class LinkButton
	{


		public LinkButton(Composite comp, final String commandName, String linkName, String description)
		{
			LinkButtonImpl(comp, commandName, linkName, description, null);
		}



		public LinkButton(Composite comp, final String commandName, String linkName, String description, final String args)
		{
			LinkButtonImpl(comp, commandName, linkName, description, args);			
		}
		
		/**
		 * The link's href is the command id, and only a click whose href matches it runs the
		 * command. With args, they reach the command as the trigger Event's text; without args,
		 * the trigger is null.
		 */
		private void LinkButtonImpl(Composite comp, final String commandName, String linkName, String description, final String args)
		{
			Link line2 = new Link(comp, SWT.WRAP);
			line2.setText("<A href=\"" + commandName + "\">" + linkName + "</A> " + description);
			
			// Fill the available width horizontally
			GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
			line2.setLayoutData(labelData);
			line2.addListener(SWT.Selection, new Listener() 
			{

					public void handleEvent(Event event) 
					{
						Logger.PRINTLN(event.text);
						if (event.text.compareTo(commandName) == 0)
						{							
							// Execute the linked command, passing args as the event text
							IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
							try
							{
								if (args == null)
								{
									handlerService.executeCommand(commandName, null);
								}
								else
								{
									Event e = new Event();
									e.text = args;
									handlerService.executeCommand(commandName, e);
								}
							} 
							catch (ExecutionException e)
							{
								Logger.PRINTSTACK(e);
							} 
							catch (NotDefinedException e)
							{
								Logger.PRINTSTACK(e);
							} 
							catch (NotEnabledException e)
							{
								Logger.PRINTSTACK(e);
							} 
							catch (NotHandledException e)
							{
								Logger.PRINTSTACK(e);
							}	
						}
						
					}
				});
		}
	};

	protected Composite comp;
	protected Composite parent;
	
	public Composite getComposite()
	{
		// Built only on the first call; later calls return the already populated parent.
		if (comp != null)
			return comp;		
		
		this.comp = this.parent;
		GridLayout layout = new GridLayout();
		this.comp.setLayout(layout);
		Label header = new Label(this.comp, SWT.NONE);
		header.setText("Quick Start Guide: \n");
		Font labelFont = header.getFont();
		// Fonts created here must be freed by hand. Each dispose listener frees its font when its
		// label is disposed.
		Font newFont = new Font(labelFont.getDevice(), labelFont.getFontData()[0].getName(), 10, SWT.BOLD);
		header.setFont(newFont);
		header.addDisposeListener(e -> newFont.dispose());
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		header.setLayoutData(labelData);
				
		new LinkButton(this.comp, "com.ti.uniflash.commands.NewCCXML", "New Target Configuration", ": To start a session, you will need a target configuration which specifies your connection and target device. You can create a new target configuration following the link.");

		new LinkButton(this.comp, "com.ti.uniflash.commands.OpenCCXML", "Open Target Configuration", ": Or, you can also open an existing target configuration to start a session. \n");

		Link line4 = new Link(this.comp, SWT.WRAP);
		line4.setText("Once the session is configured, the GUI will be populated. Here you can customize the settings to your flash operation, and carry out flash load and erase operations. \n");
		labelData = new GridData(GridData.FILL_HORIZONTAL);
		line4.setLayoutData(labelData);

		Label header2 = new Label(this.comp, SWT.NONE);
		header2.setText("Recent Sessions: \n");
		// Derived from the first header's font, so both headers share the same face.
		Font labelFont2 = header.getFont();
		Font newFont2 = new Font(labelFont2.getDevice(), labelFont2.getFontData()[0].getName(), 10, SWT.BOLD);
		header2.setFont(newFont2);
		header2.addDisposeListener(e -> newFont2.dispose());
		MRUCache recentCCXMLs = SharedSession.getInstance().getData().getCache(SharedSessionData.RECENT_CCXML);	
		ArrayList<String> list = new ArrayList<String>(recentCCXMLs.keySet());		
		// Walks the cache keys from last to first and stops after five links. With 8 keys, entries
		// 7, 6, 5, 4 and 3 are shown.
		for (int i = list.size() - 1; i >= 0; i--)	
		{
			new LinkButton(this.comp, "com.ti.uniflash.commands.OpenCCXML", list.get(i), "", list.get(i));
			if (list.size()-1-i >= 4)
			{
				break;
			}
		}
		// An empty link fills one grid row as a spacer before the restore group.
		new Link(this.comp, SWT.WRAP);
		
		// Adds quick start for unsaved session
		Composite group = new Composite(this.comp, SWT.NONE);
		GridLayout glayout = new GridLayout();
		glayout.marginWidth = 0;
		glayout.marginLeft = 0;
		group.setLayout(glayout);
		
		// The restore option appears only when both hold: the group is visible only if the default
		// configuration is unsaved, and its content exists only if the temp file is on disk.
		boolean visible =  NewCCXML.isDefaultTargetConfigurationFileUnsaved();
		group.setVisible(visible);
				
		// Don't display this option if there is no unsaved session to be saved
		String tempFileName =  NewCCXML.getDefaultCCXMLFilePath();
		File tempCCXMLFile = new File(tempFileName);
		if (tempCCXMLFile.exists())
		{
			Label header3 = new Label(group, SWT.NONE);
			header3.setText("Restore Last Unsaved Session: \n");
			Font labelFont3 = header.getFont();
			Font newFont3 = new Font(labelFont3.getDevice(), labelFont2.getFontData()[0].getName(), 10, SWT.BOLD);
			header3.setFont(newFont3);
			header3.addDisposeListener(e -> newFont3.dispose());
			new LinkButton(group, "com.ti.uniflash.commands.OpenCCXML", "Click here to restore last unsaved session...", "", NewCCXML.getDefaultCCXMLFilePath());
		}	
		// Sizes the page to its preferred size after all rows are added.
		comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return comp;
	}
}
