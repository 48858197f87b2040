/*
 * Single shared holder of the current view content creator, which tells registered views each time
 * the creator is replaced so they can rebuild their content.
 */
package com.ti.uniflash.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class DynamicViewProvider
{
	private static DynamicViewProvider instance = null;
	
	private IDynamicViewContentCreator creator = null;
	
	private List<IDynamicViewUpdateListener> listeners = new ArrayList<IDynamicViewUpdateListener>();

	private DynamicViewProvider()
	{

	}
	
	private void fireListener()
	{
		// Listeners that throw are collected and removed after the loop, because removing from the
		// ArrayList while iterating it would throw ConcurrentModificationException; a listener
		// that throws once is dropped for good.
		List<IDynamicViewUpdateListener> removalList = new ArrayList<DynamicViewProvider.IDynamicViewUpdateListener>();
		
		for (IDynamicViewUpdateListener l : this.listeners)
		{
			try
			{
				l.onCreatorUpdated();
			}
			catch (Exception e)
			{
				removalList.add(l);
			}
		}
		for (IDynamicViewUpdateListener l : removalList)
		{
			this.listeners.remove(l);
		}
	}
	
	public void addListener(IDynamicViewUpdateListener l)
	{
		// No duplicate check: a listener added twice fires twice, and removeListener takes out one
		// copy.
		this.listeners.add(l);
	}
	
	public void removeListener(IDynamicViewUpdateListener l)
	{
		this.listeners.remove(l);
	}
	
	public static DynamicViewProvider getInstance()
	{
		if(instance == null)
		{
			instance = new DynamicViewProvider();
		}
		return instance;
	}
	
	public void setCreator(IDynamicViewContentCreator c)
	{
		this.creator = c;
		fireListener();
	}
	
	public boolean createContent(Composite parent)
	{
		if(this.creator != null)
		{
			this.creator.create(parent);
			// true tells DynamicView that content was built; false makes it show its placeholder.
			return true;
		}
		return false;
	}
	
	interface IDynamicViewUpdateListener
	{
		void onCreatorUpdated();
	}
}
