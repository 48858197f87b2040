package com.ti.uniflash.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

// structure to save Recent object files
// Should limit the number of entries to 16
public class MRUCache extends LinkedHashMap
{
	private static final long serialVersionUID = 7402231075172191592L;

	private static final int MAX_ENTRIES = 16; 
	private static final float LOAD_FACTOR = 0.75f;
	
	public MRUCache()
	{
		super(MAX_ENTRIES, LOAD_FACTOR, true);
	}
	
	protected boolean removeEldestEntry(@SuppressWarnings("rawtypes") Map.Entry eldest)
	{
		if(size() > MAX_ENTRIES)
			return true;
		
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public void addCacheEntry(String entry)
	{
		put(entry, null);
	}
}
