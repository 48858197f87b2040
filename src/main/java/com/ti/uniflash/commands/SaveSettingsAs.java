package com.ti.uniflash.commands;

import com.ti.uniflash.utilities.ActiveSession;
import com.ti.uniflash.views.UniflashDebugConsole;

import java.io.File;

import org.eclipse.core.commands.IHandler;

/* Saves the active session settings to a file chosen by the user.
 */
public class SaveSettingsAs extends SaveCCXML implements IHandler
{
    @Override
    protected String[] getFileTypesStringArray()
    {
        return new String[] { "*.uniflashsession", "*.*" };
    }
    
    @Override
    protected void setSrcFile()
    {
    	// For session, the input path is also the save file path.
    	srcFile = new File(ActiveSession.getSavedActiveSessionFileName(sourcePath));
    }
    
    @Override
    protected void copyFiles() throws Exception
    {
        copyFile(srcFile, destFile);
        UniflashDebugConsole.getInstance().getNewMessageConsoleStream()
        				.println("Saved settings to file: " + destFile.getAbsolutePath());
    }
    
    /*
     * For session, no need to do anything. The saved session already stored. Also,
     * we shall keep this session active.
     */
    @Override
    protected void postCopyFilesOps()
    {
    }
    
}
