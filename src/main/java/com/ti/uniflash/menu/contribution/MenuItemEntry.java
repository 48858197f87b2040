/*
 * Holds one menu entry, which forms a node of the tree that MenuContributor walks. It keeps a
 * label, tooltip, icon path, handler string, enabled flag, shortcut key parts and child entries.
 * The default constructor sets the strings empty and the flag true; the full constructor stores
 * its arguments as given.
 */
package com.ti.uniflash.menu.contribution;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MenuItemEntry {
	private String mID;
	private String mLabel;
	private String mTooltip;
	private String mIconPath;
	private String mHandler;
	private List<String> mShortcutList;
	/**
	 * Assigned only in the constructors, so getChildrenMenuItems never returns null and callers
	 * get the live list.
	 */
	private List<MenuItemEntry> mChildrenMenuItems;
	private boolean bEnabled;
	
	public MenuItemEntry(){
		mID = "";
		mLabel = "";
		mTooltip = "";
		mIconPath = "";
		mHandler = "";
		mShortcutList = new ArrayList<String>();
		mChildrenMenuItems = new ArrayList<MenuItemEntry>();	
		bEnabled = true;
	}
	
	public MenuItemEntry(String id, String label, String tooltip, String iconPath, String shortcutStr, String handler, boolean enabled){
	    mID = id;  
	    mLabel = label;
	    mTooltip = tooltip;
	    mIconPath = iconPath;
	    mHandler = handler;
	    mShortcutList = new ArrayList<String>();	 
		mChildrenMenuItems = new ArrayList<MenuItemEntry>();	
	    // Must come after the list allocation above, because setShortcutKeys appends to
	    // mShortcutList.
	    setShortcutKeys(shortcutStr);
	    bEnabled = enabled;
	}
	
	public void setID(String id){
		mID = id;
	}
	public String getID(){
		return mID;
	}
	
	public void setLabel(String label){
		mLabel = label;
	}
	public String getLabel(){
		return mLabel;
	}

	public void setTooltip(String tooltip){
		mTooltip = tooltip;
	}
	public String getTooltip(){
		return mTooltip;
	}
	
	public void setIconPath(String iconPath){
		mIconPath = iconPath;
	}
	public String getIconPath(){
		return mIconPath;
	}
	public void setHandler(String handler){
		mHandler = handler;
	}
	public String getHandler(){
		return mHandler;
	}
	
	public void setEnabledStatus(boolean status){
		bEnabled = status;
	}
	public boolean getEnabledStatus(){
		return bEnabled;
	}
	
	/**
	 * Splits on plus signs and appends the parts, so Ctrl+Shift+S gives Ctrl, Shift and S. An
	 * empty string adds nothing. A second call adds to the earlier keys rather than replacing
	 * them.
	 */
	public void setShortcutKeys(String shortcutStr){
	    /* Process ShortcutKey String */	
	    StringTokenizer tokenedStr = new StringTokenizer(shortcutStr, "+");
	    while(tokenedStr.hasMoreElements()){
	    	mShortcutList.add((String) tokenedStr.nextElement());
	    }
	}
	public List<String> getShortcutKeys(){
        return mShortcutList;		
	}
	
	public void addChild(MenuItemEntry childItem){
		mChildrenMenuItems.add(childItem);
	}
	public List<MenuItemEntry> getChildrenMenuItems(){
		return mChildrenMenuItems;
	}
	/**
	 * Counts direct children only. MenuContributor uses a nonzero count to turn a non-top entry
	 * into a cascade.
	 */
	public int getNumChildren(){
		return mChildrenMenuItems.size();
	}
}
