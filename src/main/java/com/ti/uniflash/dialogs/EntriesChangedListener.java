package com.ti.uniflash.dialogs;

/**
 * The callback to be notified about changes in the entries table.
 */
interface EntriesChangedListener {
	/**
	 * The callback method. The EntriesTableModelProvider
	 * calls this method on each registered listener
	 * when its entries change.
	 * 
	 * @param compositePath the CPU path whose entries changed
	 */
	void entriesChanged(String compositePath);
}
