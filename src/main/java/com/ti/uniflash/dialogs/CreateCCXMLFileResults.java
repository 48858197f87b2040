package com.ti.uniflash.dialogs;

import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.uniflash.utilities.MRUCache;

/**
 * Extends the FileBrowserResults class where we can keep track of the selected
 * results from a Create CCXML <code>FileBrowser</code> dialog.
 */
public class CreateCCXMLFileResults extends FileBrowserResults
{
    protected SystemSetupWriter.SetupItem connectionType;
    protected SystemSetupWriter.SetupItem targetType;
    protected String specialSetup;
    
    /**
     * Constructor for the <code>CreateCCXMLFileResults</code> class.
     */
    public CreateCCXMLFileResults()
    {
        init();
    }
    
    /**
     * Constructor for the <code>CreateCCXMLFileResults</code> class to support
     * passing in a <code>MRUCache</code> for use in the Most Recently Used list.
     * 
     * @param mruCache <code>MRUCache</code> containing the most recently used
     * files available for selection.
     */
    public CreateCCXMLFileResults(MRUCache mruCache)
    {
        super(mruCache);
        init();
    }
    
    /**
     * Initializes the instance variables.
     */
    private void init()
    {
        connectionType = null;
        targetType = null;
        specialSetup = null;
    }
    
    /**
     * Sets the connection type object.
     *
     * @param selectedItem Available connection object for use in the CCXML file.
     * @throws SettingsException If the connection type item object is null.
     */
    public void setConnectionType(SystemSetupWriter.SetupItem selectedItem) throws SettingsException
    {
        if(selectedItem == null)
            throw new SettingsException();
        connectionType = selectedItem;
    }
   
    /**
     * Sets the target type object.
     *
     * @param selectedItem Available target type object for use in the CCXML file.
     * @throws SettingsException If the target type item object is null.
     */
    public void setTargetType(SystemSetupWriter.SetupItem selectedItem) throws SettingsException
    {
        if(selectedItem == null)
            throw new SettingsException();
        targetType = selectedItem;
    }
   
    /**
     * Sets the special setup string.
     *
     * @param setup Available special setup string for use in the CCXML file.
     * @throws SettingsException If the special setup string is null.
     */
    public void setSpecialSetup(String setup) throws SettingsException
    {
        if(setup == null)
            throw new SettingsException();
        specialSetup = setup;
    }
   
    /**
     * Returns the connection type object.
     *
     * @return The selected connection type object.
     */
    public SystemSetupWriter.SetupItem getConnectionType()
    {
        return (connectionType);
    }
    
    /**
     * Returns the target type object.
     *
     * @return The selected target type object.
     */
    public SystemSetupWriter.SetupItem getTargetType()
    {
        return (targetType);
    }
    
    /**
     * Returns the special setup string.
     *
     * @return The selected special setup string, otherwise set to
     * <code>null</code> if none is selected.
     */
    public String getSpecialSetup()
    {
        return (specialSetup);
    }
    
    /**
     * Returns file path and name selected by the user. If no file is selected,
     * then <code>null</code> is returned.
     * 
     * @return Absolute file path and name selected by the user. If no file is
     * selected, then <code>null</code> is returned.
     */
    @Override
    public String getFilePath()
    {
        return (filePath);
    }
    
    /**
     * Sets the file path selected by the user.
     * 
     * @param path Absolute file path selected by the user.
     */
    @Override
    public void setFilePath(String path)
    {
        filePath = path;
    }
}
