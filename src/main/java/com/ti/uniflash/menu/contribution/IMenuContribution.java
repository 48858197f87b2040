/*
 * Defines the calls for adding menu entries to, and removing them from, a shared top-level menu
 * list.
 */
package com.ti.uniflash.menu.contribution;

import java.util.List;

public interface IMenuContribution {
	public void AddMenuContribution(List<MenuItemEntry> curMenuList);
	public void RemoveMenuContribution(List<MenuItemEntry> curMenuList);	
}
