/*
 * A checkable table row that holds a list of named EntryData values. Construction runs init, which
 * stores the members and asks each one whether the row must be disabled. If no member disables it,
 * each member may then veto the default checked state. The checked and disabled flags are later
 * combined into one of three check states. Named properties are looked up across the members
 * without regard to case.
 */
package com.ti.uniflash.dialogs;

import com.ti.uniflash.utilities.Logger;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * Represents a table row (one column) that can be checked
 */


public class EntryBase implements Serializable
{
    public enum EntryType
    {
        BOOLEAN,
        NUMERICAL,
        STRING,
        FILE;
    }
    
    
    /**
     * These three constants are the only values getCheckState returns; a disabled row that is not
     * checked still reads as UNCHECKED.
     */
    public static final int UNCHECKED = 0;  // neither checked nor grayed out
    public static final int CHECKED = 1;    // checked, but not grayed out
    public static final int GRAYED = 2;     // checked, and grayed out

    protected ArrayList<EntryData> members;
    protected boolean checked;
    protected boolean disabled;
    
    protected boolean defaultCheckState;
    
    /**
     * Returns null at this level; no key is derived from the members.
     */
    public String getKey()
    {
        return null;
    }
    
    public int getCheckState()
    {
        // The disabled flag is only consulted once the row is checked, so GRAYED needs both flags
        // set.
        if (checked == false)
        {
            return UNCHECKED;
        }
        else
        {
            return (disabled == true) ? GRAYED : CHECKED;
        }
    }
    
    public void check()
    {
        checked = true;
    }
    
    public void uncheck()
    {
        checked = false;
    }

    public boolean isDisabled()
    {
        return disabled;
    }
    
    public void setDisabled()
    {
        disabled = true;
    }
    
    public void setEnabled()
    {
        disabled = false;
    }

    // searches the members and returns the corresponding value
    // associated with the propName
    // case-insensitive
    public String getProperty(String propName)
    {
        String ret = null;
        // The first member whose name matches wins, and its text comes from EntryData.toString,
        // which for a FileEntryData is the absolute path or an empty string; null is returned when
        // no name matches.
        for(EntryData d : members)
        {
            if (d.getName().compareToIgnoreCase(propName) == 0)
            {
                ret = d.toString();
                break;
            }
        }
        return ret;
    }
    
    public EntryData getEntryData(String propName)
    {
        for(EntryData d : members)
        {
            if (d.getName().compareToIgnoreCase(propName) == 0)
            {
                return d;
            }
        }
        return null;
  
    }
    
    /**
     * Rows built this way default to checked before the member conditions run.
     */
    public EntryBase(ArrayList<EntryData> m)
    {
        init(m, true);
    }

    public EntryBase(ArrayList<EntryData> m, boolean defaultCheckedState)
    {
        init(m,defaultCheckedState);
    }
    
    protected boolean goThroughEntryDisabledCondition()
    {
        boolean ret = false;
        
        // Stops at the first member that reports a disabled condition; an empty member list leaves
        // the row enabled.
        for(EntryData d : members)
        {
            ret = d.setDisabledCondition();
            if (ret == true)
            {
                break;
            }
        }
        
        return ret;
    }

    // if the super's checkCondition does not pass, we just
    // return the super's checked / not-checked state
    protected boolean goThroughEntryCheckedCondition()
    {
        // Members are only asked when the row starts out checked, and any single member returning
        // false unchecks the whole row; an unchecked default is never turned on here.
        boolean ret = checked;
        if (checked)
        {
            for(EntryData d : members)
            {
                boolean cont = d.setCheckedCondition();
                if (cont == false)
                {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    public void init(ArrayList<EntryData> m, boolean defaultCheckedState)
    {
        members = m;
        checked = defaultCheckedState;
        // Disabled is decided first, and a disabled row skips the checked pass, so it keeps its
        // default check state; with a true default, getCheckState then reports GRAYED.
        disabled = goThroughEntryDisabledCondition();
        if (!disabled)
        {
            checked = goThroughEntryCheckedCondition();
        }
        Logger.PRINTLN("Entry Base states, checked = " + checked +
                "; disabled = " + disabled);

    }
}
