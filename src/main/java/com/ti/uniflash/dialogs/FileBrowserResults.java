package com.ti.uniflash.dialogs;

import com.ti.uniflash.utilities.MRUCache;

import java.io.File;
import java.util.ArrayList;

/*
 * Results class for the file browser
 */
public class FileBrowserResults extends Results
{
    protected String filePath;
    protected MRUCache cache;
    protected String fExtensionCheckFilter;

    public FileBrowserResults()
    {
        super();
        this.cache = null;
    }

    public FileBrowserResults(MRUCache cache)
    {
        super();
        this.cache = cache;
    }

    public String getFilePath()
    {
        return this.filePath;
    }

    /**
     * @return the cached path values... could be null
     */
    public String[] getCachedPath()
    {
        if (this.cache != null && this.cache.keySet() != null)
        {
            ArrayList<String> list = new ArrayList<String>(this.cache.keySet());
            return (list.toArray(new String[list.size()]));
        }
        return null;
    }

    public void setFilePath(String path)
    {
        this.filePath = path;
    }

    @Override
    public void setGoAhead()
    {
        super.setGoAhead();
    }

    /**
     * Used when checking the file expects to be selected by the user. If this method is
     * not explicitly called, the assumption is that no extension specific checks should be done
     * 
     * @param extensionCheckFilter
     */
    public void setExtensionCheckFilter(String extensionCheckFilter)
    {
        this.fExtensionCheckFilter = extensionCheckFilter;
        // extension check option
        this.options |= ResultsOptions.CHECK_EXTENSION;
        // file option
        this.options |= ResultsOptions.FILE_ONLY;
    }

    private void checkCCXMLFilePath() throws SettingsException
    {
        File file = new File(this.filePath);
        String filename = file.getName();

        if (filename.lastIndexOf(".") == -1
                || filename.substring(filename.lastIndexOf("."))
                        .compareToIgnoreCase("." + this.fExtensionCheckFilter) != 0)
        {
            throw new SettingsException();
        }
    }

    private void assertDirectory() throws SettingsException
    {
        File file = new File(this.filePath);
        if (!file.isDirectory())
        {
            throw new SettingsException();
        }
    }

    @Override
    public void selfCheck() throws SettingsException
    {
        if (this.filePath == null || this.filePath.length() == 0)
        {
            throw new SettingsException();
        }
        else
        {
            // verify that it is of the correct extension type
            if (hasOption(ResultsOptions.CHECK_EXTENSION) && fExtensionCheckFilter != null
                    && fExtensionCheckFilter.length() != 0)
            {
                checkCCXMLFilePath();
            }
            // directory option
            if (hasOption(ResultsOptions.DIRECTORY_ONLY))
            {
                assertDirectory();
            }
        }
    }

}
