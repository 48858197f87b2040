package com.ti.uniflash.commands;

import com.ti.uniflash.targetCommunication.ConnectionProperty;
import com.ti.uniflash.utilities.Logger;

/***************************************************************************
 * This class handles the verify binary image command. It verifies the flash
 * memory of the device against a binary image file.
 * 
 ***************************************************************************/
public class VerifyBinaryProgram extends LoadBinaryProgram
{
    protected void setEnableHandler ( ConnectionProperty property )
    {
        boolean enable = property.isBinaryVerifiable();
        setBaseEnabled ( enable );
        Logger.PRINTLN ( "VerifyBinaryProgram: enabled = " + enable );
    }
    
    protected void commandAction ( String filePathName ) throws Exception
    {
        obtainStartAddr();
        FlashOperationsInstance.verifyBinaryProgramOnTarget ( fTargetCPU, filePathName, startAddr );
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
