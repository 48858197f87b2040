package com.ti.uniflash.commands;

import com.ti.debug.engine.IDspTask;
import com.ti.uniflash.dialogs.EraseCoresDialog;
import com.ti.uniflash.dialogs.EraseCoresResults;
import com.ti.uniflash.targetCommunication.ConnectionProperty;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.targetCommunication.FlashOperations;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.widgets.Display;

/***************************************************************************
 * This class handles the erase command. If the device has several cores, the
 * user chooses the cores to erase; the flash of each chosen core is erased.
 * 
 ***************************************************************************/
public class Erase extends ActiveSessionDependentCommand implements IHandler
{
    protected void setEnableHandler ( ConnectionProperty property )
    {
        setBaseEnabled ( property.isErasable() );
    }

    public Object execute ( ExecutionEvent event ) throws ExecutionException
    {
        IDspTask[] cores = DebugServerConfigurer.getInstance().getCpus().toArray ( new IDspTask[0] );
        if ( cores.length > 1 )
        {
            EraseCoresResults results = new EraseCoresResults();
            new EraseCoresDialog ( Display.getCurrent().getActiveShell(), results ).open();
            if ( !results.isGoAhead() )
                return null;
            cores = results.getCheckedCores();
        }
        eraseCores ( cores );
        return null;
    }

    /**
     * Connects to each core in turn and erases its flash.
     */
    public void eraseCores ( IDspTask[] cores )
    {
        for ( IDspTask core : cores )
        {
            runOnCore ( DebugServerConfigurer.getInstance().getCpuNum ( core ), "Erasing flash memory", "Erase progress: ",
                    FlashOperations.getInstance()::eraseTargetFlashMemory );
        }
    }
}
