/*
 * Holds the cores chosen in the erase dialog for the caller to read after it closes. The stored
 * array is never null: it starts empty, and passing null falls back to an empty array.
 */
package com.ti.uniflash.dialogs;

import com.ti.debug.engine.IDspTask;

/*
 * 
 * Class to keep track of the variables entered/updated in the dialog
 */
public class EraseCoresResults extends Results
{
    protected IDspTask[] checkedCores;
    
    public EraseCoresResults()
    {
        checkedCores = new IDspTask[0];
    }
        
    public void setCheckedCores(IDspTask[] cores)
    {
        if (cores != null)
        {
            this.checkedCores = cores;
        }
        else
        {
            this.checkedCores = new IDspTask[0];
        }
    }
    
    public IDspTask[] getCheckedCores()
    {
        // Returns the stored array itself, not a copy, so changes made by a caller are shared.
        return this.checkedCores;
    }
    
    

}
