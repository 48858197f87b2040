package com.ti.uniflash.utilities;

public abstract class SessionWriter
{
	protected String path;
	protected String partnum;
	
	public SessionWriter()
	{
		path = null;
		partnum = "";
	}
	
	public SessionWriter(String path)
	{
		setPath(path);
		partnum = "";
	}
	
	public SessionWriter(String path, String partnum)
	{
		setPath(path);
		setPartNum(partnum);
	}
	
	/**
	 * Sets the device Part Number that this writer is filtering
	 * on for backward compatibility
	 * @param partnum
	 */
	public void setPartNum(String partnum)
	{
		this.partnum = partnum;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}

	public abstract void write(Object data);
	
	public abstract Object read() throws UniflashSessionReadException;
}
