/*
 * Adds an "Operation" top-level menu with five device commands: Format, Program, Service Pack
 * Update, Get Version and Add File. Each child gets an id, label, tooltip, icon, shortcut and one
 * of the command ids below as its handler. The menu is inserted at index 1, so it lands right
 * after the list's first entry. Removing the contribution leaves the list unchanged.
 */
package com.ti.uniflash.menu.contribution;

import java.util.List;

public class CC31xMenuContribution implements IMenuContribution{
    /**
     * Command id strings passed to setHandler, one for each child entry built below.
     */
    private final static String CMD_ID_FORMAT = "com.ti.uniflash.cc3xx.commands.Format";
    private final static String CMD_ID_SERVICEPACKUPDATE = "com.ti.uniflash.cc3xx.commands.ServicePackUpdate";
    private final static String CMD_ID_PROGRAM = "com.ti.uniflash.cc3xx.commands.Program";
    private final static String CMD_ID_GETVERSION = "com.ti.uniflash.cc3xx.commands.GetVersion";
    private final static String CMD_ID_ADDFILE = "com.ti.uniflash.cc3xx.commands.AddFile";
    
    @Override
	public void AddMenuContribution(List<MenuItemEntry> curMenuList){			
	    // Tooltip, icon, shortcut and handler are empty, so this entry only groups the children
	    // added after it.
	    MenuItemEntry deviceMenu = new MenuItemEntry("operation", "Operation", "", "", "", "", true);		
		// Inserting at index 1 needs at least one entry already in the list; on an empty list
		// List.add(1, ...) throws IndexOutOfBoundsException.
		curMenuList.add(1, deviceMenu);
		
		MenuItemEntry formatMenu = new MenuItemEntry();		
		formatMenu.setID("format");
		formatMenu.setLabel("Format");
		formatMenu.setTooltip("Brings up the dialog for controlling how to format the device.");
		formatMenu.setIconPath("icons/format.gif");
		formatMenu.setHandler(CMD_ID_FORMAT);
		formatMenu.setShortcutKeys("Ctrl+E");		
		// Children are added in this order: Format, Program, Service Pack Update, Get Version, Add
		// File.
		deviceMenu.addChild(formatMenu);

		MenuItemEntry programMenu = new MenuItemEntry();		
		programMenu.setID("program");
		programMenu.setLabel("Program");
		programMenu.setTooltip("Program the device according to the file settings in the current session");
		programMenu.setIconPath("icons/program.gif");
		programMenu.setHandler(CMD_ID_PROGRAM);
		programMenu.setShortcutKeys("Ctrl+P");		
		deviceMenu.addChild(programMenu);
		
		MenuItemEntry servicepackUpdateMenu = new MenuItemEntry();		
		servicepackUpdateMenu.setID("ServicePackUpdate");
		servicepackUpdateMenu.setLabel("Service Pack Update");
		servicepackUpdateMenu.setTooltip("Apply a service pack bundle to the device.");
		servicepackUpdateMenu.setIconPath("icons/servicepackupdate.gif");
		servicepackUpdateMenu.setHandler(CMD_ID_SERVICEPACKUPDATE);
		// An empty string gives this entry no shortcut, unlike its siblings.
		servicepackUpdateMenu.setShortcutKeys("");		
		deviceMenu.addChild(servicepackUpdateMenu);
		
		MenuItemEntry getVersionMenu = new MenuItemEntry();		
		getVersionMenu.setID("getVersion");
		getVersionMenu.setLabel("Get Version");
		getVersionMenu.setTooltip("Displays the version information from device.");
		getVersionMenu.setIconPath("icons/getversion.gif");
		getVersionMenu.setHandler(CMD_ID_GETVERSION);
		getVersionMenu.setShortcutKeys("Ctrl+G");		
		deviceMenu.addChild(getVersionMenu);
		
		MenuItemEntry AddFileMenu = new MenuItemEntry();		
		AddFileMenu.setID("addfile");
		AddFileMenu.setLabel("Add File");
		AddFileMenu.setTooltip("Add a new file to the file system list.");
		AddFileMenu.setIconPath("icons/add.gif");
		AddFileMenu.setHandler(CMD_ID_ADDFILE);
		AddFileMenu.setShortcutKeys("Ctrl+A");		
		deviceMenu.addChild(AddFileMenu);
	}	
	
    /**
     * Nothing is removed, so the Operation menu added above stays in the list.
     */
    @Override
	public void RemoveMenuContribution(List<MenuItemEntry> curMenuList){
		
	}
}
