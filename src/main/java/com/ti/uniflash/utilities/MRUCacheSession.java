/*
 * Keeps a most-recently-used cache persisted through a BaseSession: construction loads the stored
 * cache or falls back to a new empty one, and each added entry is written back at once.
 */
package com.ti.uniflash.utilities;

public class MRUCacheSession
{	
	protected BaseSession<MRUCache> session;
	
	public MRUCacheSession(String filePath)
	{
		init(filePath, "SerializeSessionWriter");
	}
	
	public MRUCacheSession(String filePath, String writerType)
	{		
		init(filePath, writerType);
	}
	
	protected void init(String filePath, String writerType)
	{
		session = new BaseSession<MRUCache>(filePath, writerType);
		
		// A read failure and a stored null both end with a fresh cache set, so later calls find
		// data present.
		try {
			session.getSession();
		} catch (UniflashSessionReadException e) {			
			session.setData(createNewData());
		}
		
		if(session.getData() == null)
		{
			session.setData(createNewData());
		}
	}
	
	public MRUCache getRecentObjCache()
	{
		return session.getData();
	}
	
	@SuppressWarnings("unchecked")
	public void addCacheEntry(String entry)
	{
		// Only the key matters here; the value is stored as null.
		session.getData().put(entry, null);
		session.updateSession();
	}
	
	private MRUCache createNewData()
	{
		return new MRUCache();
	}
	
	public void purgeData()
	{
		session.replaceData(createNewData());
	}
}
