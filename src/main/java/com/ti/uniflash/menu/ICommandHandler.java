package com.ti.uniflash.menu;

//--------------------------------------------------------------------------------
/**
 * Basic interface describing a handler for a particular command.
 * All subtypes should implement logic that gets performed when
 * the corresponding command is triggered, usually in execute.
 *
 */
public interface ICommandHandler
{
	//----------------------------------------------------------------------
	/**
	 * Gets the ID of the command the handler handles .
	 * @return ID of the command that is handled.
	 */
	String getCommandId();
	
	//----------------------------------------------------------------------
	/**
	 * Execute method of the command. The logic to be executed when
	 * the corresponding command is triggered should be executed in 
	 * this method.
	 * @param event Context information.
	 */
	Object execute( Object event );
}
//--------------------------------------------------------------------------------
