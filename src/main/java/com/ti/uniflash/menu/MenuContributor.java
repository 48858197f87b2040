/*
 * Builds the SWT menu bar from a tree of MenuItemEntry objects that MenuContributionFactory
 * supplies once, in the constructor. When JFace asks for a fill, fill checks the operation state
 * and passes the stored list to fillMenu, which walks it recursively and creates separators,
 * cascade menus and push items. Selecting a push item sends its handler string through
 * execMenuAction to the workbench handler service.
 */
package com.ti.uniflash.menu;

import com.ti.uniflash.dialogs.MessageBoxes;
import com.ti.uniflash.menu.contribution.MenuContributionFactory;
import com.ti.uniflash.menu.contribution.MenuItemEntry;
import com.ti.uniflash.menu.contribution.SeparatorMenuItem;
import com.ti.uniflash.operation.state.OperationState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

//--------------------------------------------------------------------------------
/**
 * Dynamic contribution item that builds the UniFlash menu bar
 * from the entries supplied by the menu contribution factory.
 */
public class MenuContributor extends ContributionItem implements IMenuContributor
{
	//----------------------------------------------------------------------
	private List<IMenuNode> fMenuNodes;
	
	//----------------------------------------------------------------------
	private List<ICommandHandler> fCommandHandlers;

	// for UniFlash specific menu
	private List<MenuItemEntry> myMenuContributionList;	
	
	//----------------------------------------------------------------------
	public MenuContributor(String id) {
		// Both IMenuContributor lists start empty and the getters return them live. The entry list
		// is fetched from the factory only here, so a later setInterface or setDevice shows only
		// in contributors built after that call.
		super(id);
		fMenuNodes = new ArrayList<IMenuNode>();
		fCommandHandlers = new ArrayList<ICommandHandler>();
		
		/* UniFlash specific code */
		myMenuContributionList = MenuContributionFactory.getMenuContribution();
	}
	
	//----------------------------------------------------------------------
	public MenuContributor() {
		this(null);
	};
	
	//----------------------------------------------------------------------
	@Override
	public List<IMenuNode> getMenuNodes()
	{
		return fMenuNodes;
	}
	
	//----------------------------------------------------------------------
	@Override
	public List<ICommandHandler> getCommandHandlers()
	{
		return fCommandHandlers;
	}

	//----------------------------------------------------------------------
	@Override
	public void fill(Menu menu, int index) {
		// Outside the MAIN operation state nothing is added. The index argument plays no part in
		// placement.
		if (OperationState.getInstance().getState() != OperationState.STATE.MAIN) {
			return;
		}
		fillMenu(menu, myMenuContributionList, true);
	}
	//----------------------------------------------------------------------
	@Override
	public boolean isDynamic() {
		// Returning true marks the item as dynamic, so JFace calls fill again whenever the
		// containing menu is rebuilt.
		return true;
	}
	
	//----------------------------------------------------------------------
	private void fillMenu(Menu parentMenu, List<MenuItemEntry> menuContributionList, boolean topMenu) {
		// A null or empty list ends the recursion. For example, a top-level entry with no children
		// still gets an empty drop-down, and the nested call returns here.
		if (( parentMenu == null) || ( menuContributionList == null) || ( menuContributionList.size() == 0)) {
			return;
		}
		
		// Counts every entry handled so far, including separators and push items, and gives the
		// insert position for cascade items.
		int index = 0;
		for (final MenuItemEntry curMenuItemEntry : menuContributionList) {
			if (curMenuItemEntry instanceof SeparatorMenuItem) {
				final MenuItem menuItem = new MenuItem(parentMenu, SWT.SEPARATOR);
				menuItem.setEnabled(true);
			} else {
				// Every top-level entry becomes a cascade, even one with no children. Below the
				// top, only entries with at least one child cascade, and the rest become push
				// items.
				if (topMenu || curMenuItemEntry.getNumChildren() > 0) {
					final MenuItem menuItem = new MenuItem(parentMenu, SWT.CASCADE, index);
					menuItem.setText(curMenuItemEntry.getLabel());
					
					if (curMenuItemEntry.getChildrenMenuItems() != null) {
						final Menu curMenu = new Menu(parentMenu.getShell(), SWT.DROP_DOWN);
						menuItem.setMenu(curMenu);
						
						fillMenu(curMenu, curMenuItemEntry.getChildrenMenuItems(), false);
					}
				} else {
					final MenuItem menuItem = new MenuItem(parentMenu, SWT.PUSH);
					menuItem.setText(curMenuItemEntry.getLabel());
					menuItem.setEnabled(curMenuItemEntry.getEnabledStatus());
					
					// An empty path means no icon. The path is resolved relative to this class
					// unless it starts with a slash, and a missing resource gives a null stream
					// and no image.
					if (!curMenuItemEntry.getIconPath().equals("")) {
						try (InputStream iconStream = MenuContributor.class.getResourceAsStream(curMenuItemEntry.getIconPath())) {
							if (iconStream != null) {
								Image img = new Image(parentMenu.getShell().getDisplay(), iconStream);
								menuItem.setImage(img);
								// Disposing the image with its item frees the SWT resource. The
								// stream can close once the Image constructor has read it.
								menuItem.addDisposeListener(e -> img.dispose());
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					menuItem.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetSelected(SelectionEvent event) {
							execMenuAction(curMenuItemEntry.getHandler(), curMenuItemEntry.getLabel(), event);
						}
	
						@Override
						public void widgetDefaultSelected(SelectionEvent event) {
						}				
					});
				}
			}
						
			index++;
		}
	}
	
	//----------------------------------------------------------------------
	private void execMenuAction(String commandId, String name, SelectionEvent o)
	{
		// An item labelled exactly Exit closes the workbench without looking up its handler.
		if ( name.compareTo("Exit") == 0) {
			PlatformUI.getWorkbench().close();
			return;
		}
		
		System.out.println("execMenuAction: " + commandId);
		IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
		
		try {
			// The handler string is used as the command id, with a null trigger. Any of the four
			// command exceptions is printed and shown in an error box naming the item's label.
			handlerService.executeCommand(commandId, null);
		} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
			e.printStackTrace();
			MessageBoxes.createConsoleOutputMsgBox("Error: " + name + " failed: " + e.getMessage(), SWT.ICON_ERROR);
		}
	}
	
	//----------------------------------------------------------------------
	interface IMenuEnableCondition
	{
		boolean isEnabled();
	};
}
//--------------------------------------------------------------------------------
