/*
 * Callback pair: activate receives a String id, while deactivate takes none.
 */
package com.ti.uniflash.views;

public interface IDebuggerlessSessionListener extends DebuggerlessSessionListener
{
	public abstract void activate(String id);
	
	public abstract void deactivate();
}
