/*
 * Inserts "Program" and "Session" top-level menus at indexes 1 and 2. It also nests a "Logging"
 * submenu under whatever entry is last in the list, treating that entry as the help menu. Program
 * gets load, erase, verify and export commands split into groups by separators. Session gets load,
 * save and purge settings commands, and Logging gets start and stop. Removing the contribution
 * leaves the list unchanged.
 */
package com.ti.uniflash.menu.contribution;

import java.util.List;

public class DSMenuContribution implements IMenuContribution {
	@Override
	public void AddMenuContribution(List<MenuItemEntry> curMenuList) {		
		MenuItemEntry programMenu = new MenuItemEntry();		
		programMenu.setID("program");
		programMenu.setLabel("Program");
		// Index 1 needs at least one existing entry; on an empty list this throws
		// IndexOutOfBoundsException.
		curMenuList.add(1, programMenu);

		MenuItemEntry sessionMenu = new MenuItemEntry();		
	    sessionMenu.setID("session");
	    sessionMenu.setLabel("Session");
	    // Session goes right after Program, which now sits at index 1; for example [File, Help]
	    // becomes [File, Program, Session, Help].
	    curMenuList.add(2, sessionMenu);
	    
	    // The last entry is read after both inserts, so it is the entry that was last before them;
	    // with [File, Help] that is Help.
	    MenuItemEntry helpMenu = curMenuList.get(curMenuList.size()-1);
	    // Prints the chosen entry's id to standard output.
	    System.out.println(helpMenu.getID());
		
		// Arguments run id, label, tooltip, icon path, shortcut, handler command id and a flag;
		// icon and shortcut are empty for every item in this method.
		MenuItemEntry loadProgramMenu = new MenuItemEntry("loadProgram", "Load Program", "Load a program to the device.", "", "", "com.ti.uniflash.commands.LoadProgram", true);		
		programMenu.addChild(loadProgramMenu);
		
		MenuItemEntry loadBinaryMenu = new MenuItemEntry("loadBinary", "Load Binary", "Load a binary file to the device; A start address needs to be specified.", "", "", "com.ti.uniflash.commands.LoadBinaryProgram", true);		
		programMenu.addChild(loadBinaryMenu);
		
		// Separators split Program into load, erase, verify and export groups.
		programMenu.addChild(new SeparatorMenuItem());
		
		MenuItemEntry eraseMenu = new MenuItemEntry("erase", "Erase", "Erase the Flash memory according to the selected device. If multiple cores are present on the device, a dialog is display for users to choose which core to erase.", "", "", "com.ti.uniflash.commands.Erase", true);		
		programMenu.addChild(eraseMenu);

		programMenu.addChild(new SeparatorMenuItem());

		MenuItemEntry verifyMenu = new MenuItemEntry("verify", "Verify", "Verify the device Flash memory with a given program file.", "", "", "com.ti.uniflash.commands.VerifyProgram", true);		
		programMenu.addChild(verifyMenu);

		MenuItemEntry verifyBinaryMenu = new MenuItemEntry("verifyBin", "Verify Binary", "Verify the device Flash memory with a given binary file; a start address needs to be specified.", "", "", "com.ti.uniflash.commands.VerifyBinaryProgram", true);		
		programMenu.addChild(verifyBinaryMenu);
		
		programMenu.addChild(new SeparatorMenuItem());
		
		MenuItemEntry saveMemory = new MenuItemEntry("saveMemory", "Save/Export Memory", "Save the memory on the device and export it to a file.", "", "", "com.ti.uniflash.commands.FlashExport", true);		
		programMenu.addChild(saveMemory);
		
		MenuItemEntry loadSessionMenu = new MenuItemEntry("loadSession", "Load", "Load a session file to restore previous settings.", "", "", "com.ti.uniflash.commands.LoadSettings", true);		
		sessionMenu.addChild(loadSessionMenu);
		
		MenuItemEntry saveSessionMenu = new MenuItemEntry("saveSession", "Save", "Save current settings to a session file", "", "", "com.ti.uniflash.commands.SaveSettingsAs", true);		
		sessionMenu.addChild(saveSessionMenu);
		
		MenuItemEntry purgeSessionMenu = new MenuItemEntry("purgeSession", "Purge", "Purge the current settings and restore to default values", "", "", "com.ti.uniflash.commands.PurgeSettings", true);		
		sessionMenu.addChild(purgeSessionMenu);	
		
		// Logging has an empty handler, so it only holds the start and stop items below.
		MenuItemEntry loggingMenu = new MenuItemEntry("logging", "Logging", "", "", "", "", true);		
		helpMenu.addChild(loggingMenu);
		
		MenuItemEntry startLoggingMenu = new MenuItemEntry("startLogging", "Start Logging", "Start logging to a file for debugging purposes", "", "", "com.ti.uniflash.commands.StartLogging", true);		
		loggingMenu.addChild(startLoggingMenu);
		
		MenuItemEntry stopLoggingMenu = new MenuItemEntry("stopLogging", "Stop Logging", "Stop logging that was previously started.", "", "", "com.ti.uniflash.commands.StopLogging", true);		
		loggingMenu.addChild(stopLoggingMenu);					
	}
	
	@Override
	public void RemoveMenuContribution(List<MenuItemEntry> curMenuList){
		
	}
}
