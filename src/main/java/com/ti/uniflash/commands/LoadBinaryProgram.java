/*
 * Loads a raw binary file. It reuses LoadProgram's execute and runOnCore, and overrides the
 * factory methods so the dialog also asks for a start address. commandAction is overridden to load
 * at that address. The command is enabled only when the connection supports binary loads.
 */
package com.ti.uniflash.commands;

import com.ti.uniflash.dialogs.BinaryFileComboFileBrowserDialog;
import com.ti.uniflash.dialogs.BinaryFileComboFileBrowserResults;
import com.ti.uniflash.dialogs.ComboFileBrowserDialog;
import com.ti.uniflash.dialogs.ComboFileBrowserResults;
import com.ti.uniflash.dialogs.Results;
import com.ti.uniflash.targetCommunication.ConnectionProperty;
import com.ti.uniflash.utilities.SharedSession;
import com.ti.uniflash.utilities.SharedSessionData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/***************************************************************************
 * This class handles the load binary command. It loads a binary file into
 * the flash of the target at the start address the user gives.
 * 
 ***************************************************************************/
public class LoadBinaryProgram extends LoadProgram
{
    protected long startAddr;

    protected void setEnableHandler ( ConnectionProperty property )
    {
        setBaseEnabled ( property.isBinaryLoadable() );
    }

    protected ComboFileBrowserResults createResults ( String[] cpuNames )
    {
        return new BinaryFileComboFileBrowserResults ( cpuNames,
                SharedSession.getInstance().getData().getCache ( SharedSessionData.PROGRAM_LOAD ) );
    }

    protected ComboFileBrowserDialog createDialog ( Shell shell )
    {
        return new BinaryFileComboFileBrowserDialog ( shell, "Binary", results, SWT.OPEN );
    }

    protected void obtainStartAddr() throws Exception
    {
        // The cast holds because createResults here always builds
        // BinaryFileComboFileBrowserResults, and execute assigns results from it before any load
        // runs. If parsing throws, the CoreAction wrapper logs the exception and fails the
        // operation.
        startAddr = Results.strToLong ( ( (BinaryFileComboFileBrowserResults) results ).getStartAddrStr() );
    }

    protected void commandAction ( String filePathName ) throws Exception
    {
        obtainStartAddr();
        // fTargetCPU was set by runOnCore's action just before this call.
        FlashOperationsInstance.loadBinaryProgramToTarget ( fTargetCPU, filePathName, startAddr );
    }
}
