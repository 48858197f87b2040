/*
 * Serializable record of one core's saved settings: its core name, a debug-properties string and a
 * list of table entries. Helpers flatten the entries into parallel arrays of keys and check-state
 * labels.
 */
package com.ti.uniflash.utilities;

import com.ti.uniflash.dialogs.EntryBase;

import java.io.Serializable;
import java.util.ArrayList;

public class ActiveSessionData implements Serializable
{
	protected String associatedCore;
	protected String savedDebugPropertiesString;
	protected ArrayList<EntryBase> tableEntries;
	
	public ActiveSessionData(String cpuName)
	{
		associatedCore = cpuName;
		// A new record starts with an empty string and an empty list, so ActiveSession's
		// null-guarded add and remove act on it.
		savedDebugPropertiesString = "";
		tableEntries = new ArrayList<EntryBase>();
	}
	
	public ActiveSessionData(String cpuName, String dbgProps, ArrayList<EntryBase> entries)
	{
		associatedCore = cpuName;
		savedDebugPropertiesString = dbgProps;
		// The list is stored as given, not copied, and may be null.
		tableEntries = entries;
	}
	
	public String getAssociatedCoreName()
	{
		return associatedCore;
	}
	
	public String getSavedDebugPropertiesString()
	{
		return savedDebugPropertiesString;
	}
	
	public ArrayList<EntryBase> getBaseEntries()
	{
		return tableEntries;
	}
	
	public String[] getTableEntriesKeys()
	{
		// Both array helpers walk tableEntries in order, so index i of the keys and of the check
		// states describe the same entry.
		String[] ret = new String[tableEntries.size()];
		
		for(int i = 0; i < ret.length; i++)
		{
			ret[i] = tableEntries.get(i).getKey();
		}
		
		return ret;
	}
	
	public String[] getTableEntriesCheckedStates()
	{
		String[] ret = new String[tableEntries.size()];
		
		for(int i = 0; i < ret.length; i++)
		{
			ret[i] = checkedStateInt2Str(tableEntries.get(i).getCheckState());
		}
		
		return ret;
	}
	
	// check states: 1 = checked, 0 = unchecked, 2 = grayed
	private String checkedStateInt2Str(int state)
	{
		if(state == EntryBase.CHECKED)
		{
			return "Checked";
		}
		else if(state == EntryBase.UNCHECKED)
		{
			return "Unchecked";
		}
		else if(state == EntryBase.GRAYED)
		{
			return "Grayed";
		}
		else
		{
			// Any state other than the three EntryBase constants puts null in the returned array.
			return null;
		}
	}
}
