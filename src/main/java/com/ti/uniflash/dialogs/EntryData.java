/*
 * A named value cell for an entry row, tagged with an EntryType taken from the runtime class of
 * its value. The factory createEntryData builds a FileEntryData for File values and a plain
 * EntryData for anything else. The base conditions always allow checking and never disable, and
 * FileEntryData overrides both.
 */
package com.ti.uniflash.dialogs;

import com.ti.uniflash.dialogs.EntryBase.EntryType;

import java.io.File;

public class EntryData
{
    protected String name;
    protected Object data;
    protected EntryType type;
    
    public static EntryType getEntryType(Object object)
    {
        // Integer and Long both map to NUMERICAL; any other class, or null, yields a null type.
        EntryType ret = null;
        if (object instanceof Boolean)
        {
            ret = EntryType.BOOLEAN;
        }
        else if (object instanceof Long || object instanceof Integer)
        {
            ret = EntryType.NUMERICAL;
        }
        else if (object instanceof File)
        {
            ret = EntryType.FILE;
        }
        else if (object instanceof String)
        {
            ret = EntryType.STRING;
        }
        return ret;

    }
    
    /**
     * The name is taken from names[index], so an index outside the array throws
     * ArrayIndexOutOfBoundsException; the declared Exception comes only from the FileEntryData
     * constructor.
     */
    public static EntryData createEntryData(String[] names, int index, Object data) throws Exception
    {
        EntryData entryData = null;
        
        if (data instanceof File)
        {
            entryData = new FileEntryData(names[index], data, getEntryType(data));
        }
        else
        {
            entryData = new EntryData(names[index], data, getEntryType(data));
        }
        
        return entryData;
    }
    
    
    public EntryData(String name, Object data, EntryType type)
    {
        this.name = name;
        this.data = data;
        this.type = type;
    }
    
    public String getName()
    {
        return name;
    }
    
    public Object getData()
    {
        return data;
    }
    public EntryType getType()
    {
        return type;
    }
    
    public void setName(String n)
    {
        this.name = n;
    }
    
    public String toString()
    {
        // Throws NullPointerException when the stored value is null.
        return data.toString();
    }
    
    public void setData(EntryData d) throws Exception
    {
        // Only the value is copied, not the name, and the match is on the type tag, so an Integer
        // value can replace a Long one because both are NUMERICAL.
        if (d.getType() == type)
        {
            this.data = d.data;
        }
        else
        {
            throw new Exception("EntryData.setData(); Data type doesn't match.");
        }
    }
    
    public boolean setCheckedCondition()
    {
        return true;
    }

    public boolean setDisabledCondition()
    {
        return false;
    }

}
