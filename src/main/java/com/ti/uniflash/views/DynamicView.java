/*
 * Eclipse view whose content comes from the creator DynamicViewProvider holds at that moment, with
 * a placeholder text field when none is set. It registers with the provider when its control is
 * created, rebuilds its children on the UI thread each time the creator changes, and unregisters
 * on dispose.
 */
package com.ti.uniflash.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class DynamicView extends ViewPart
{
	public static final String	ID	= "com.ti.uniflash.views.DynamicView";
	private Composite parent;
	private DynamicViewProvider.IDynamicViewUpdateListener listener;
	
	public DynamicView()
	{

	}
	
	@Override
	public void createPartControl(Composite c)
	{
		parent = c;
		createComposite();
		
		listener = new DynamicViewProvider.IDynamicViewUpdateListener()
		{
			
			@Override
			public void onCreatorUpdated()
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					
					@Override
					public void run()
					{
						// Old children are disposed first so the new content is not added beside
						// the previous content.
						for (Control control : parent.getChildren())
						{
							control.dispose();
						}
						createComposite();
						parent.layout(true);
					}
				});
				
			}
		};
		DynamicViewProvider.getInstance().addListener(listener);

	}

	@Override
	public void dispose()
	{
		DynamicViewProvider.getInstance().removeListener(listener);
		super.dispose();
	}

	@Override
	public void setFocus()
	{
	
	}
	
	private void createComposite()
	{
		boolean createCompositeSucessful = DynamicViewProvider.getInstance().createContent(parent);
		if (!createCompositeSucessful)
		{
			Text text = new Text(parent, SWT.BORDER);
			text.setText("View currently not available.");
		}
	}
}
