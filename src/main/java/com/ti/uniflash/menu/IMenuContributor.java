package com.ti.uniflash.menu;

import java.util.List;

//--------------------------------------------------------------------------------
/**
 * Basic interface describing the contributions made by an entity
 * in UniFlash.
 *
 */
public interface IMenuContributor
{
	//----------------------------------------------------------------------
	/** Retrieves the menu nodes that are contributed by the entity. */
	List<IMenuNode> getMenuNodes();
	
	//----------------------------------------------------------------------
	/** Retrieves the handlers for the commands contributed by the entity. */
	List<ICommandHandler> getCommandHandlers();
}
//--------------------------------------------------------------------------------
