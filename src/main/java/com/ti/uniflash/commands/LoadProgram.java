/*
 * Loads a program into a core's flash and serves as a template for other load kinds. execute
 * builds the results and the dialog through createResults and createDialog, and offers the core
 * selected in the main view as the default. On confirmation it calls runOnCore, which caches the
 * file path, stores the connected core in fTargetCPU and then calls commandAction; subclasses
 * override commandAction to change what is loaded.
 */
package com.ti.uniflash.commands;

import com.ti.debug.engine.IDspTask;
import com.ti.uniflash.dialogs.ComboFileBrowserDialog;
import com.ti.uniflash.dialogs.ComboFileBrowserResults;
import com.ti.uniflash.targetCommunication.ConnectionProperty;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.targetCommunication.FlashOperations;
import com.ti.uniflash.utilities.SharedSession;
import com.ti.uniflash.utilities.SharedSessionData;
import com.ti.uniflash.views.MainView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/***************************************************************************
 * This class handles the load program command. It asks for a program file
 * and a core, connects to the core and loads the program into its flash.
 * 
 ***************************************************************************/
public class LoadProgram extends ActiveSessionDependentCommand implements IHandler
{
    /**
     * Set only inside runOnCore's action, right before commandAction; overrides of commandAction
     * rely on it.
     */
    protected IDspTask fTargetCPU;
    protected FlashOperations FlashOperationsInstance = FlashOperations.getInstance();
    /**
     * execute fills this before createDialog runs, because createDialog passes the field to the
     * dialog.
     */
    protected ComboFileBrowserResults results;

    protected void setEnableHandler ( ConnectionProperty property )
    {
        setBaseEnabled ( property.isLoadable() );
    }

    protected ComboFileBrowserResults createResults ( String[] cpuNames )
    {
        return new ComboFileBrowserResults ( cpuNames,
                SharedSession.getInstance().getData().getCache ( SharedSessionData.PROGRAM_LOAD ) );
    }

    protected ComboFileBrowserDialog createDialog ( Shell shell )
    {
        return new ComboFileBrowserDialog ( shell, "Program", results, SWT.OPEN );
    }

    public Object execute ( ExecutionEvent event ) throws ExecutionException
    {
        DebugServerConfigurer configurer = DebugServerConfigurer.getInstance();
        results = createResults ( configurer.getCpusNames() );
        // Must come after results is assigned, since the dialog is built around it.
        ComboFileBrowserDialog dialog = createDialog ( Display.getCurrent().getActiveShell() );
        // When no core is selected in the main view, the dialog keeps its own default core.
        if ( MainView.getCurrentlySelectedCpuName() != null )
            dialog.setDefaultCore ( configurer.getCpuNum ( MainView.getCurrentlySelectedCpuName() ) );
        dialog.open();
        // Cancelling leaves isGoAhead false, so no connection is made.
        if ( results.isGoAhead() )
            runOnCore ( results.getFilePath(), results.getComboResult() );
        return null;
    }

    /**
     * Connects to the core of that full path name and runs commandAction on the file,
     * with a progress dialog; then disconnects.
     */
    public void runOnCore ( final String filePath, String cpuFullPath )
    {
        SharedSession.getInstance().addCacheEntry ( SharedSessionData.PROGRAM_LOAD, filePath );
        // The texts come from getOperationText and getProgressText, so subclasses can rename the
        // progress dialog without overriding runOnCore.
        runOnCore ( DebugServerConfigurer.getInstance().getCpuNumFullPath ( cpuFullPath ), getOperationText(), getProgressText(),
                targetCpu -> {
                    fTargetCPU = targetCpu;
                    commandAction ( filePath );
                } );
    }

    protected void commandAction ( String filePath ) throws Exception
    {
        FlashOperationsInstance.loadProgramToTarget ( fTargetCPU, filePath );
    }

    protected String getOperationText()
    {
        return "Loading program";
    }

    protected String getProgressText()
    {
        return "Load progress: ";
    }
}
