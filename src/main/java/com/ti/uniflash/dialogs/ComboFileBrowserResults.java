package com.ti.uniflash.dialogs;

import com.ti.uniflash.utilities.MRUCache;

public class ComboFileBrowserResults extends FileBrowserResults 
{
// ========================================================================
// member variables
    
    /**
     * Text chosen in the combo
     */
    protected String     comboResult;

    /**
     * Array of Strings used to choose which core of multi core
     * devices is selected
     */
    protected String[] comboChoices;

    // ========================================================================
    // public non-static methods

    /**
     * Constructor.
     * @param comboChoices
     *            Array of strings used to populate choices in the combo.
     */
    public ComboFileBrowserResults(String[] comboChoices)
    {
        super();
        this.comboChoices = comboChoices;
    }
    
    /**
     * Constructor.
     * @param cache Cache object.
     * @param comboChoices
     *            Array of strings used to populate choices in the combo.
     */
    public ComboFileBrowserResults(String[] comboChoices, MRUCache cache)
    {
        super(cache);
        this.comboChoices = comboChoices;
    }

    public void setComboResult(String result)
    {
        comboResult = result;
    }

    /**
     * This function is used by users of the dialog to get the results.
     * @return
     *          The inputed string.
     */
    public String getComboResult()
    {
        return comboResult;
    }
    
    public String[] getComboChoices()
    {
        return comboChoices;
    }
}
