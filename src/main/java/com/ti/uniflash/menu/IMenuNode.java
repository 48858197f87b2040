package com.ti.uniflash.menu;

import java.util.List;

//--------------------------------------------------------------------------------
/**
 * Basic interface describing an entity that can contribute to the menu tree
 * in UniFlash. 
 *
 */
public interface IMenuNode
{
	//----------------------------------------------------------------------
	/** Retrieves the child nodes in the menu tree of this node. */
	List<IMenuNode> getMenuNodes();
	
	//----------------------------------------------------------------------
	/** Retrieves the display name of the menu node */
	String getName();
	
	//----------------------------------------------------------------------
	/** Retrieves the command ID the node triggers. */
	String getCommandId();
	
	//----------------------------------------------------------------------
	/** Retrieves the style of the node. e.g. a check box. */
	String getStyle();
	
	//----------------------------------------------------------------------
	/** Retrieves the tool tip for the menu node. */
	String getTooltip();
	
	//----------------------------------------------------------------------
	/** Retrieves the state of this node, whether it is a menu header/tree
	 * branch or not. */
	boolean isMenuHeader();
	
	//----------------------------------------------------------------------
	/** Retrieves the state of this node, whether it is a menu separator/bar or not. */
	boolean isSeparator();
	
	//----------------------------------------------------------------------
	/** Retrieves the state of this node, whether it is currently enabled for being triggered. */
	boolean isEnabled();
}
//--------------------------------------------------------------------------------
