/*
 * Handles saving target memory. A dialog collects the core, file path, format, word size and
 * address ranges. export then caches the path and saves the memory on the chosen core through
 * runOnCore, with a progress dialog, before disconnecting. The command is enabled only while a
 * session is active and the connection supports flash export.
 */
package com.ti.uniflash.commands;

import com.ti.uniflash.dialogs.FlashExportDialog;
import com.ti.uniflash.dialogs.FlashExportResults;
import com.ti.uniflash.targetCommunication.ConnectionProperty;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.targetCommunication.FlashOperations;
import com.ti.uniflash.utilities.SharedSession;
import com.ti.uniflash.utilities.SharedSessionData;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.widgets.Display;

/***************************************************************************
 * This class handles the save/export memory command. It saves the memory
 * ranges the user chooses from a core to a COFF or binary file.
 * 
 ***************************************************************************/
public class FlashExport extends ActiveSessionDependentCommand implements IHandler
{
    protected void setEnableHandler ( ConnectionProperty property )
    {
        setBaseEnabled ( property.isFlashExportable() );
    }

    public Object execute ( ExecutionEvent event ) throws ExecutionException
    {
        // The results start with the core names and the session cache entry for SAVE_MEMORY, which
        // the dialog uses as its earlier file paths.
        FlashExportResults results = new FlashExportResults ( DebugServerConfigurer.getInstance().getCpusNames(),
                SharedSession.getInstance().getData().getCache ( SharedSessionData.SAVE_MEMORY ) );
        new FlashExportDialog ( Display.getCurrent().getActiveShell(), results ).open();
        // When the dialog is cancelled, isGoAhead stays false and nothing is exported.
        if ( results.isGoAhead() )
            export ( results );
        return null;
    }

    /**
     * Connects to the chosen core and saves the chosen ranges of its memory to the file.
     */
    public void export ( final FlashExportResults results )
    {
        // The path is cached before the save runs, so it is recorded even if the save then fails.
        SharedSession.getInstance().addCacheEntry ( SharedSessionData.SAVE_MEMORY, results.getFilePath() );
        // The core number comes from the full path chosen in the combo. The lambda reads the file,
        // format, word size and ranges from results when it runs on the connected core.
        runOnCore ( DebugServerConfigurer.getInstance().getCpuNumFullPath ( results.getComboResult() ),
                "Exporting memory", "Export progress: ",
                targetCpu -> FlashOperations.getInstance().saveMemoryToFile ( targetCpu, results.getFilePath(),
                        results.getFormatSelectionType(), results.getWordSize(),
                        results.getStartAddressArray(), results.getRangeLengthArray() ) );
    }
}
