package com.ti.uniflash.commands;

import com.ti.uniflash.targetCommunication.ConnectionProperty;
import com.ti.uniflash.utilities.Logger;

/***************************************************************************
 * This class handles the verify program command. It verifies the flash
 * memory of the target against the selected image file.
 * 
 ***************************************************************************/
public class VerifyProgram extends LoadProgram
{
    protected void setEnableHandler ( ConnectionProperty property )
    {
        boolean enable = property.isVerifiable();
        setBaseEnabled ( enable );
        Logger.PRINTLN ( "VerifyProgram: enabled = " + enable );
    }
    
    protected void commandAction ( String filePath ) throws Exception
    {
        FlashOperationsInstance.verifyProgramOnTarget ( fTargetCPU, filePath );
    }

    protected String getOperationText()
    {
        return "Verifying flash memory";
    }
    
    protected String getProgressText()
    {
        return "Verify memory progress: ";
    }
}
