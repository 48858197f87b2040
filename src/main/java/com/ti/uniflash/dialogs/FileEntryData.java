/*
 * An EntryData for File values that caches the absolute path and size when the file exists at
 * construction. A missing file clears the file, leaves an empty path and a size of zero, which
 * disables the row. Constructing it with anything other than a FILE-typed File throws.
 */
package com.ti.uniflash.dialogs;

import com.ti.uniflash.dialogs.EntryBase.EntryType;

import java.io.File;

public class FileEntryData extends EntryData
{
    protected File file;
    protected String filePath;
    protected long sizeInBytes;
    
    public FileEntryData(String name, Object data, EntryType type) throws Exception
    {
        super(name, data, type);
        
        // Both the tag and the runtime class must say File; anything else throws.
        if (type == EntryType.FILE && data instanceof File)
        {
            // build the filePath if the file exists
            file = (File) data;
            
            if (file.exists())
            {
                filePath = file.getAbsolutePath();
                // The size is read once here and is not refreshed if the file later changes.
                sizeInBytes = file.getAbsoluteFile().length();
            }
            else
            {
                filePath = "";
                file = null;
                sizeInBytes = 0;
            }
        }
        else
        {
            throw new Exception("FileEntryData ctor; EntryType is wrong");
        }
    }
    
    public boolean setCheckedCondition()
    {
        if (file != null)
        {
            return true;
        }
        return false;
    }

    public boolean setDisabledCondition()
    {
        // Existence is checked again at call time, so a file deleted after construction still
        // disables the row.
        if (file != null && file.exists())
        {
            return false;
        }
        return true;
    }
    
    public long getFileSize()
    {
        return sizeInBytes;
    }

    @Override
    public String toString()
    {
        return filePath;
    }

}
