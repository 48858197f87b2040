/*
 * Appends a "File" menu to the end of the list. It holds new, open and save configuration
 * commands, then a separator and Exit. The save item's enabled state comes from
 * MenuContributionFactory.isConfigured() and is read once, when this method runs. Removing the
 * contribution leaves the list unchanged.
 */
package com.ti.uniflash.menu.contribution;

import java.util.List;

public class GenericMenuContribution implements IMenuContribution {
	@Override
	public void AddMenuContribution(List<MenuItemEntry> curMenuList) {
		MenuItemEntry fileMenu = new MenuItemEntry();
		fileMenu.setID("file");
		fileMenu.setLabel("File");
		// Appending with add works even on an empty list, unlike the contributions that insert at
		// index 1 and need at least one entry present.
		curMenuList.add(fileMenu);
		
		MenuItemEntry newConfigMenu = new MenuItemEntry("newConfig", "New Configuration", "Create a new configuration for UniFlash", "/icons/new.gif", "Ctrl+N", "com.ti.uniflash.commands.NewCCXML", true);		
		fileMenu.addChild(newConfigMenu);
		
		MenuItemEntry openConfigMenu = new MenuItemEntry("openConfig", "Open Configuration", "Open an existing UniFlash configuration file", "/icons/open.gif", "Ctrl+O", "com.ti.uniflash.commands.OpenCCXML", true);		
		fileMenu.addChild(openConfigMenu);
		
		MenuItemEntry saveConfigMenu = new MenuItemEntry("saveConfig", "Save Configuration As", "Save the current UniFlash configuration to file", "/icons/save.gif", "Ctrl+S", "com.ti.uniflash.commands.SaveCCXML", true);		
		// disable the menu item when there is no device is selected
		saveConfigMenu.setEnabledStatus(MenuContributionFactory.isConfigured());
		
		fileMenu.addChild(saveConfigMenu);
		
		fileMenu.addChild(new SeparatorMenuItem());
		
		// Exit has a shortcut but an empty handler command id.
		MenuItemEntry exitMenu = new MenuItemEntry("Exit", "Exit", "Close the UniFlash application", "", "Ctrl+Q", "", true);		
		fileMenu.addChild(exitMenu);
	}
	
	@Override
	public void RemoveMenuContribution(List<MenuItemEntry> curMenuList){
		
	}	
}
