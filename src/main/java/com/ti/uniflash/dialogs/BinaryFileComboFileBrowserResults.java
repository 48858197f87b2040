package com.ti.uniflash.dialogs;

import com.ti.uniflash.utilities.MRUCache;

public class BinaryFileComboFileBrowserResults extends ComboFileBrowserResults
{

// ========================================================================
// member variables
    
    /**
     * Store start address
     */
    protected String  startAddr;

    // ========================================================================
    // public non-static methods

    /**
     * Constructor.
     */
    public BinaryFileComboFileBrowserResults(String[] comboChoices)
    {
        super(comboChoices);
    }

    /**
     * Constructor.
     * @param comboChoices
     *            Array of strings used to populate choices in the combo.
     * @param cache
     *            Cache of recently used items.
     */
    public BinaryFileComboFileBrowserResults(String[] comboChoices, MRUCache cache)
    {
        super(comboChoices, cache);
    }

    /**
     * This function is used by the dialog to set the start address.
     * @param addr 
     *            The start address text.
     */
    public void setStartAddrStr(String addr)
    {
        startAddr = addr;
    }

    /**
     * This function is used by users of the dialog to get the start address.
     * @return
     *          The start address text.
     */
    public String getStartAddrStr()
    {
        return startAddr;
    }
}
