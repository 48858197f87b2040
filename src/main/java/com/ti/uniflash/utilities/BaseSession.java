/*
 * Holds one generic data object together with a file name and a SessionWriter chosen by type.
 * Reads and writes go through that writer, and registered listeners are notified when the data is
 * replaced or loaded from another file. The writer's path is reset before every read and write,
 * because the same writer serves the session file and the saveAs and loadAs paths.
 */
package com.ti.uniflash.utilities;

import org.eclipse.core.runtime.ListenerList;

public class BaseSession<T>
{	
	protected SessionWriter writer;
	protected String fileName;
	protected T data;
	
	protected transient ListenerList listeners;
	
	public void addSessionUpdatedListener(SessionUpdatedListener listener) {
		// The list is created lazily and dropped again when emptied, so fireSessionUpdated treats
		// null as having no listeners.
		if(listeners == null) {
			listeners = new ListenerList();
		}
		
		// A listener already present by identity is not added again, so registering it twice still
		// gives one call per update.
		for(int i = 0; i < listeners.getListeners().length; i++)
		{
			if(listeners.getListeners()[i] == listener)
			{
				return;
			}
		}
		
		listeners.add(listener);
	}

	public void removeSessionUpdatedListener(SessionUpdatedListener listener) {
		if(listeners != null) {
			listeners.remove(listener);
			if(listeners.isEmpty()) {
				listeners = null; 
			}
		}
	}
	
	protected void notifyPurged() {
		// purging is reported as a session update
		fireSessionUpdated();
	}
	
	protected void fireSessionUpdated() {
		if(listeners == null) {
			return;
		}
		
		Object[] rls = listeners.getListeners();
		
		for(int i = 0; i < rls.length; i++) {
			// Entries that are not SessionUpdatedListener are skipped rather than cast.
			if( rls[i] instanceof SessionUpdatedListener ) {
				SessionUpdatedListener listener = (SessionUpdatedListener)rls[i];
				listener.onSessionUpdated();
			}
		}
	}
	
	public BaseSession(String name, String writerType)
	{
		this.fileName = name;
		this.data = null;
		writer = SessionWriterFactory.createWriter(writerType);
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public T getData()
	{
		return data;
	}
	
	public void setData(T data)
	{
		this.data = data;
	}
	
	public void replaceData(T data) {
		// purgeData nulls the data just before it is replaced; the new data is then written, and
		// only after that are listeners told.
		purgeData();
		this.data = data;
		updateSession();
		
		notifyPurged();
	}
	
	public void getSession() throws UniflashSessionReadException
	{
		loadFromFile(fileName);
	}
	
	private void loadFromFile(String path) throws UniflashSessionReadException
	{
		writer.setPath(path);
		// If read throws, the assignment never happens and data keeps its previous value.
		data = (T) writer.read();
		
		if(data == null) {
			Logger.PRINTLN("BaseSession loadFromFile data == null!!");
		}
	}
	
	private void writeToFile(String path)
	{
		if(data == null) {
			Logger.PRINTLN("BaseSession writeToFile data == null!!");
		}
		
		writer.setPath(path);
		// Null data is still handed to the writer; the log line above only records it.
		writer.write(data);
	}
	
	public void updateSession() {
		writeToFile(fileName);
	}
	
	public void saveAs(String saveAsFilePath)
	{
		writeToFile(saveAsFilePath);
	}
	
	public void purgeData()
	{
		data = null;
		Logger.PRINTLN("BaseSession purgeData()");
	}
	
	public boolean loadAs(String loadAsFilePath)
	{
		try {
			loadFromFile(loadAsFilePath);
		} catch (UniflashSessionReadException e) {
			Logger.PRINTLN("BaseSession loadAs() UniflashSessionReadException");
			return false;
		}
		
		// After a successful load from another file, that data is written over this session's own
		// file before listeners run. On failure the data is left as it was and nothing is written.
		updateSession();		
		fireSessionUpdated();
		return true;
	}
}
