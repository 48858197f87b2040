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
public class MultiLoadFileEntry extends EntryBase implements Serializable {
	public static final String[] titles = {
		"File name",
		"Size", 
		"Path" 
	};

	public static MultiLoadFileEntry CreateEntry(String fn) {
		ArrayList<EntryData> list = init(fn);
		return new MultiLoadFileEntry(list);
	}

	public static MultiLoadFileEntry CreateEntry(String fn, boolean defaultCheckedState) {
		ArrayList<EntryData> list = init(fn);
		return new MultiLoadFileEntry(list, defaultCheckedState);
	}
	
	protected MultiLoadFileEntry(ArrayList<EntryData> list) {
		super(list);
	}
	
	protected MultiLoadFileEntry(ArrayList<EntryData> list, boolean defaultCheckedState) {
		super(list, defaultCheckedState);
	}
	
	@Override
	public String getKey() {
		return getFilePath();
	}
	
	public static ArrayList<EntryData> init(String fn) {
		File file = new File(fn);
		String fileName = file.getName();
		Long sizeInBytes = file.exists()? file.getAbsoluteFile().length() : 0L;

		ArrayList<EntryData> list = new ArrayList<EntryData>();
		Object[] args = { fileName, sizeInBytes, file };
		for (int i = 0; i < titles.length; i++) {
			try {
				list.add(new EntryData(titles[i], args[i], EntryData.getEntryType(args[i])));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getFilePath() {
		return getProperty(titles[2]);
	}
}
