/*
 * Assembles the menu entry list that MenuContributor renders, using static interface and device
 * strings set beforehand. getMenuContribution always adds the generic entries first. Once both
 * strings are set, one device-specific contribution adds its entries and then removes others.
 * refreshMenu asks the active window to refill its menu bar.
 */
package com.ti.uniflash.menu.contribution;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchWindow;

public class MenuContributionFactory {
	private static String mInterfaceStr = null;
    private static String mDeviceStr = null;
    
    public static void setInterface (String interfaceStr){
    	mInterfaceStr = interfaceStr;
    }
    
	public static void setDevice(String deviceStr){
	    mDeviceStr = deviceStr;
	}
	
	/**
	 * Only the device string is checked here. If the interface is still null, getMenuContribution
	 * adds no device-specific entries.
	 */
	public static boolean isConfigured(){
		if (mDeviceStr != null) return true;
		return false;
	}
	
	public static List<MenuItemEntry> getMenuContribution(){

		List<MenuItemEntry> fullMenuList = new ArrayList<MenuItemEntry>();
		IMenuContribution deviceSpecificMenuContribution = null;
		// add generic menu entries - File
		GenericMenuContribution genericMenu = new GenericMenuContribution(); 
		genericMenu.AddMenuContribution(fullMenuList);
		
		if (mInterfaceStr != null && mDeviceStr != null){
			// Only these two exact device names select the CC31x set; any other device string gets
			// the DS set.
			if (mDeviceStr.equals("CC31x Flash Devices") ||
			    mDeviceStr.equals("SimpleLink Wifi CC3100/CC3200")){		
				deviceSpecificMenuContribution = new CC31xMenuContribution();
			}else{
				deviceSpecificMenuContribution = new DSMenuContribution();
			}
		}
		if (deviceSpecificMenuContribution != null){
			// Add runs before Remove, so the removal step sees the generic and device entries
			// together.
			deviceSpecificMenuContribution.AddMenuContribution(fullMenuList);
			deviceSpecificMenuContribution.RemoveMenuContribution(fullMenuList);
		}
		
		return fullMenuList;	
	}
	
	/**
	 *  refresh Menu - forces the window's action bars to be refilled.
	 */
	 public static void refreshMenu() {
         IWorkbenchWindow window = Workbench.getInstance().getActiveWorkbenchWindow();
         // The cast needs the internal WorkbenchWindow type; a null or other kind of window leaves
         // the menu unchanged.
         if ( window instanceof WorkbenchWindow)
           ((WorkbenchWindow) window ).fillActionBars( ActionBarAdvisor.FILL_MENU_BAR );
    }

}
