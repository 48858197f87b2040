/*
 * MenuNode holds one node of a menu tree and works out its kind from which fields are null. It is
 * a separator when the child list, name and command id are all null, and a header when it has
 * children and a name but no id. Whether it is enabled is left to an optional handler. The handler
 * can be given in the constructor or replaced later with setIsEnabledHandler.
 */
package com.ti.uniflash.menu;

import java.util.List;

//--------------------------------------------------------------------------------
class MenuNode implements IMenuNode
{
	//----------------------------------------------------------------------
	/** Child nodes for the node. */
	private List<IMenuNode> nodes;
	
	/** Display name of the node */
	private String name;
	
	/** Command ID triggered by the node. */
	private String id;
	
	/** Style type of the node. */
	private String style;
	
	/** Tool tip for the node. */
	private String tooltip;
	
	/** Handler used for determining if the menu node is enabled or not. */
	private MenuContributor.IMenuEnableCondition isEnabledHandler;
	
	//----------------------------------------------------------------------
	@Override
	public List<IMenuNode> getMenuNodes() { return nodes; }
	
	/**
	 * Separator nodes have a null name, since isSeparator requires it.
	 */
	@Override
	public String getName() { return name; }
	
	/**
	 * A null command id is what marks a node as a header or separator rather than a command item.
	 */
	@Override
	public String getCommandId() { return id; }
	
	@Override
	public String getStyle() { return style; }

	@Override
	public String getTooltip() { return tooltip; }
	
	//----------------------------------------------------------------------
	public MenuNode(List<IMenuNode> nodes, String name, String id, String style, String tooltip, MenuContributor.IMenuEnableCondition h)
	{
		// The caller's list reference is kept as given, so changes the caller makes to it later
		// show up in getMenuNodes.
		this.nodes = nodes;
		this.name = name;
		this.id = id;
		this.style = style;
		this.tooltip = tooltip;
		// May be null; isEnabled then reports the node as enabled until setIsEnabledHandler
		// supplies a handler.
		this.isEnabledHandler = h;
	}
	//----------------------------------------------------------------------
	public void setIsEnabledHandler(MenuContributor.IMenuEnableCondition h) { isEnabledHandler = h; }
	//----------------------------------------------------------------------
	@Override
	public boolean isSeparator() { return (nodes == null) && (name == null) && (id == null); }
	//----------------------------------------------------------------------
	@Override
	public boolean isMenuHeader() { return (nodes != null) && (name != null) && (id == null);}
	//----------------------------------------------------------------------
	@Override
	public boolean isEnabled() 
	{ 
		// Writes the node name and handler to standard output on every call.
		System.out.println("}}}}} " + name + " " + isEnabledHandler );
		// With a handler, it is asked again on each call, so the result can differ between calls.
		if ( isEnabledHandler != null )
		{
			boolean ret = isEnabledHandler.isEnabled();
			System.out.println("}}}}} " + ret );
			return ret;
		}
		// With no handler, the node counts as enabled.
		return true; 
	}
}
//--------------------------------------------------------------------------------
