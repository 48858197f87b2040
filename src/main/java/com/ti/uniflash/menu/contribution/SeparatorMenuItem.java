/*
 * A menu entry that always reports a fixed separator id and handler string, whatever its other
 * fields hold.
 */
package com.ti.uniflash.menu.contribution;

public class SeparatorMenuItem extends MenuItemEntry {
	@Override
	public String getID(){
		return "separator";
	}
	@Override
	public String getHandler(){
		return "com.ti.uniflash.separator";
	}
}
