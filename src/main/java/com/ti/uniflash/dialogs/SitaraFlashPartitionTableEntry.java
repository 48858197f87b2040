package com.ti.uniflash.dialogs;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * This file entry is, internally represented, an ArrayList of EntryData
 * elements. However layers that manage it (such as, view) shall, never access
 * it as an array, but shall always consult EntriesTableModelProvider regarding
 * the array's content. This allows maximum flexibility on the EntryData array's
 * structure.
 * 
 * @see EntryData
 * 
 */
public class SitaraFlashPartitionTableEntry extends EntryBase implements Serializable {
	public static final String[] titles = {
		"Partition #",
		"Name",
		"Address",
		"Size in bytes",
		"Command",
		"Connection type",
		"Memory type",
		"Path"
	};
	public static boolean isNumericCol(int col) {
		switch(col) {
		case 0: // partition #
			return true;
		case 2: // address
			return true;
		case 3: // size in bytes
			return true;
		default:
			return false;
		}
	}

	public static SitaraFlashPartitionTableEntry CreateEntry(long idx, String fn) {
		ArrayList<EntryData> list = init(idx, fn);
		return new SitaraFlashPartitionTableEntry(list);
	}

	public static SitaraFlashPartitionTableEntry CreateEntry(long idx, String fn, boolean defaultCheckedState) {
		ArrayList<EntryData> list = init(idx, fn);
		return new SitaraFlashPartitionTableEntry(list, defaultCheckedState);
	}
	
	protected SitaraFlashPartitionTableEntry(ArrayList<EntryData> list) {
		super(list);
	}
	
	protected SitaraFlashPartitionTableEntry(ArrayList<EntryData> list, boolean defaultCheckedState) {
		super(list, defaultCheckedState);
	}
	
	@Override
	public String getKey() {
		return getFilePath();
	}
	
	public static ArrayList<EntryData> init(long idx, String fn) {
		Long addr = 0L;
		String command = "NAND Write";
		String connectionType = "USB";
		String memoryType = "NAND";
		File file = new File(fn);
		String fileName = file.getName();
		Long sizeInBytes = file.exists()? file.getAbsoluteFile().length() : 0L;

		Object[] args = { idx, fileName, addr, sizeInBytes,
						  command, connectionType, memoryType, file};
		ArrayList<EntryData> list = new ArrayList<EntryData>();
		for (int i = 0; i < titles.length; i++) {
			try {
				list.add(EntryData.createEntryData(titles, i, args[i]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getFilePath() {
		return getProperty(titles[7]);
	}

	
}
