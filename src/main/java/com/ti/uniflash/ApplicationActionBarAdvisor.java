/*
 * Builds the window's menu bar from a MenuContributor made fresh on each fill, plus a fixed Window
 * menu that holds the Preferences action. makeActions must run before fillMenuBar, because the
 * Window menu needs preferencesAction. The first fill adds both menus. Each later fill swaps only
 * the contributor and leaves the Window menu where it is.
 */
package com.ti.uniflash;

import com.ti.uniflash.menu.MenuContributor;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The menu bar: the UniFlash menus of the current session (menu.MenuContributor) and the Window menu.
 * The session code refills it through WorkbenchWindow.fillActionBars(FILL_MENU_BAR), which calls
 * makeActions and fillMenuBar again.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	private IWorkbenchAction preferencesAction;
	/**
	 * The contributor now in the menu bar. It is null until the first fill, and fillMenuBar uses
	 * that to tell a first fill from a refill.
	 */
	private MenuContributor menuContributor;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		preferencesAction = ActionFactory.PREFERENCES.create(window);
		register(preferencesAction);
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		MenuContributor contributor = new MenuContributor();
		if (menuContributor == null) {
			menuBar.add(contributor);
			MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
			windowMenu.add(preferencesAction);
			menuBar.add(windowMenu);
		} else {
			// Removes the old contributor and inserts the new one before the Window menu, so the
			// session menus stay to the left of Window instead of being appended after it.
			menuBar.remove(menuContributor);
			menuBar.insertBefore(IWorkbenchActionConstants.M_WINDOW, contributor);
		}
		menuContributor = contributor;
	}
}
