/*
 * Serializable holder of four MRU caches, each picked by one of the bit-valued ID constants passed
 * to getCache.
 */
package com.ti.uniflash.utilities;

import java.io.Serializable;

public class SharedSessionData implements Serializable {
	/**
	 * Static fields are not serialized anyway, so only the four caches are written.
	 */
	public final static transient int RECENT_CCXML = 0x01;
	public final static transient int NEW_CCXML    = 0x02;
	public final static transient int PROGRAM_LOAD = 0x04;
	public final static transient int SAVE_MEMORY  = 0x08;
	
	protected MRUCache recentCcxmlMRU = new MRUCache();
	protected MRUCache newCcxmlMRU    = new MRUCache();
	protected MRUCache programLoadMRU = new MRUCache();
	protected MRUCache saveMemoryMRU  = new MRUCache();

	
	/**
	 * Returns null for any other ID, including combined flags such as RECENT_CCXML | NEW_CCXML,
	 * which is 3.
	 */
	public MRUCache getCache(int ID){
		switch(ID){
		case RECENT_CCXML: return recentCcxmlMRU;
		case NEW_CCXML   : return newCcxmlMRU;
		case PROGRAM_LOAD: return programLoadMRU;
		case SAVE_MEMORY : return saveMemoryMRU;
		}
		return null;
	}

}
