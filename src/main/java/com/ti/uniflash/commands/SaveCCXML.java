/*
 * Saves the active target configuration to a file the user picks in a save dialog. With no CCXML
 * path, only a debuggerless "CC31x Flash Session" is saved: DebuggerlessSession writes it, and it
 * is reopened as a UCF session. Otherwise execute runs setSrcPath, setSrcFile and then
 * setDstPath/setDstFile in a loop until the user confirms. copyFiles then probes for a lock and
 * copies the CCXML plus any saved session file, and postCopyFilesOps reopens the copy. The lock
 * fields are shared between checkFileLock and releaseFileLock, and getFileTypesStringArray,
 * setSrcFile, copyFiles and postCopyFilesOps are hooks that subclasses override.
 */
package com.ti.uniflash.commands;

import com.ti.uniflash.dialogs.MessageBoxes;
import com.ti.uniflash.utilities.ActiveSession;
import com.ti.uniflash.utilities.FileCopier;
import com.ti.uniflash.utilities.Logger;
import com.ti.uniflash.views.ConfiguredSession;
import com.ti.uniflash.views.DebuggerlessSession;
import com.ti.uniflash.views.UniflashDebugConsole;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;

public class SaveCCXML extends ActiveSessionDependentCommand implements
		IHandler
{
	
	protected ConfiguredSession configuredSessionInstance = null;
	protected File srcFile = null;
	protected File destFile = null;
	protected String sourcePath;
	protected String userChosenPath;
	protected FileDialog dialog;

	protected FileChannel fFileChannel;
	protected FileLock fFileLock;
	protected RandomAccessFile fRaFile;

	protected int tempFlag;
	/**
	 * Index into the dialog's filter list: 0 selects "*.ucf" and 1 selects "*.ccxml" from
	 * getSupportedTypes.
	 */
	private int supportedFileTypeIdx;
	
	/* A CC31x session is saved too: it has no debug server session. */
	@Override
	public boolean isEnabled()
	{
		return super.isEnabled() || "CC31x Flash Session".equals(DebuggerlessSession.getInstance().getActiveSession());
	}
	
	public String[] getSupportedTypes()
	{
		return new String[] { "*.ucf", "*.ccxml" };
	}
	
	protected void setSrcPath()
	{
		// A debuggerless active session takes precedence, so configuredSessionInstance is only
		// read when none is active.
		if(DebuggerlessSession.getInstance().getActiveSession() != null)
		{
			sourcePath = DebuggerlessSession.getInstance().getSessionSrcPath();
		}
		else
		{
			sourcePath = configuredSessionInstance.getCCXMLPath();
		}
	}
	
	protected String[] getFileTypesStringArray()
	{
		return getSupportedTypes();
	}
	
	protected void setSrcFile()
	{
		if (sourcePath != null)
			srcFile = new File(sourcePath);
	}
	
	protected void setDstFile()
	{
		if (userChosenPath != null && !userChosenPath.isEmpty())
			destFile = new File(userChosenPath);
	}
	
	protected void setDstPath()
	{
	    dialog =
	        new FileDialog(
	            Display.getCurrent().getActiveShell(), SWT.SAVE);
	    dialog.setText("Save Configuration as");
	    dialog.setFilterExtensions(getFileTypesStringArray());
	    if(supportedFileTypeIdx >= 0 && supportedFileTypeIdx <= getFileTypesStringArray().length)
	        dialog.setFilterIndex(supportedFileTypeIdx);

	    // The temporary default configuration is never offered as the suggested name, so the user
	    // must type a real name for it.
	    if(srcFile != null && !srcFile.getName().equals("temptargetconfiguration.ccxml")) {
		    // Set suggested file name
		    String fileName = srcFile.getName();
		    String extension = "";

		    // Requiring i > 0 means a name that starts with its only dot, such as ".ccxml", yields
		    // an empty extension and gets no suggestion.
		    int i = fileName.lastIndexOf('.');
		    if (i > 0) {
		        extension = fileName.substring(i+1);
		    }
		    // The suggestion is used only when the extension matches the selected filter: with
		    // index 1, "board.ccxml" pre-fills its name and folder, while "board.ucf" leaves the
		    // dialog empty.
		    if((supportedFileTypeIdx == 0 && extension.equals("ucf"))
		    			|| (supportedFileTypeIdx == 1 && extension.equals("ccxml"))) {
			    dialog.setFileName(fileName);
			    // Set initial folder
			    dialog.setFilterPath(srcFile.getParent());
		    }
		    
	    }

	    // open returns null when the user cancels, which execute treats as the end of the command.
	    userChosenPath = dialog.open();
	}
	
    protected void checkFileLock() throws Exception {
        // First, check if the file is locked
        File newFile = new File(userChosenPath);
        // A second lock on a file already locked by this JVM would raise
        // OverlappingFileLockException, so the lock held on the open configuration is dropped
        // first.
        if (newFile.equals(OpenCCXML.fCurrentFile))
            OpenCCXML.clearFileLock(); // the lock this jvm holds on the open configuration
        // The "rwd" mode creates the destination file if it does not exist yet.
        fRaFile = new RandomAccessFile(newFile, "rwd");
        fFileChannel = fRaFile.getChannel();
        fFileLock = fFileChannel.tryLock();

        // tryLock returns null when another program holds the lock, and then the save is refused.
        // On success the lock is released at once because it only serves as a probe.
        if (fFileLock == null) {
            fFileChannel.close();
            throw new Exception("File is locked by another process.");
        } else {
            releaseFileLock();
        }
    }

    protected void releaseFileLock() {
        // Release the file lock
        if (fFileLock != null) {
            try {
                // Release the lock
                fFileLock.release();
            } catch (IOException e) {
            	Logger.PRINTSTACK(e);
            }
        }
        if (fFileChannel != null) {
            try {
                fFileChannel.close();
            } catch (IOException e) {
            	Logger.PRINTSTACK(e);
            }
        }
        if (fRaFile != null) {
            try {
                fRaFile.close();
            } catch (IOException e) {
            	Logger.PRINTSTACK(e);
            }
        }

        // Nulling the fields makes a repeated call, such as the one in execute's finally block, do
        // nothing.
        fFileLock = null;
        fFileChannel = null;
        fRaFile = null;

    }
	
	/*
	 *  (non-Javadoc)
	 * @see
	 * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent
	 * )
	 */
	public Object execute ( ExecutionEvent event ) throws ExecutionException
	{

		configuredSessionInstance = ConfiguredSession.getInstance();
		if(configuredSessionInstance.getCCXMLPath() == null)
		{
			if(DebuggerlessSession.getInstance().getActiveSession() == null)
			{
				return null;
			}
			if(DebuggerlessSession.getInstance().getActiveSession().compareTo("CC31x Flash Session") != 0)
			{
				return null;
			}
			// The UCF filter is preselected for the CC31x session.
			supportedFileTypeIdx = 0;
			setSrcPath();
			setSrcFile();
			setDstPath();
			setDstFile();
			if(userChosenPath != null && destFile != null)
			{
				// Writes the session to the chosen file and then reopens it from that path.
				DebuggerlessSession.getInstance().saveSession(destFile);
				new OpenCCXML().openUCFSession(destFile.getAbsolutePath());
			}
			return null;
		}
		boolean done = false;
		// The CCXML filter is preselected for configured sessions.
		supportedFileTypeIdx = 1;
		setSrcPath();
		setSrcFile();
		
		try
		{
		    // The dialog reopens when the user declines to replace an existing file. The loop ends
		    // on cancel, on a new file, or on a confirmed overwrite.
		    while (!done)
		    {
	            setDstPath();
	            if (userChosenPath == null)
	            {
	                done = true; // File chooser cancelled.
	                continue;
	            }
	            setDstFile();
		        
	            if (destFile.exists())
	            {
	                MessageBox mb = new MessageBox(dialog.getParent(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
	                mb.setText("Warning!");
	                mb.setMessage(userChosenPath + " already exists. Do you want to replace it?");
	                done = (mb.open() == SWT.YES);
	            }
	            else
	                done = true;
		    }
		    
		    if (userChosenPath == null)
		    	return null;
		    
		    copyFiles();
		}
		catch (Exception e) 
		{
			// Any failure from the lock probe or the copy is logged and shown in a message box,
			// and the command returns before postCopyFilesOps.
			Logger.PRINTSTACK (e);
            String errMsg =
                "Error: saving file at path=" + userChosenPath + " failed: " + e.getMessage();
            MessageBoxes.createConsoleOutputMsgBox (errMsg, SWT.ICON_ERROR);
            return null;
		}
		finally
		{
		    releaseFileLock();
		}
		
		// Runs only after copyFiles succeeds, because both the exception and cancel paths return
		// earlier.
		postCopyFilesOps();
		
		return null;
	}
	
	protected void postCopyFilesOps()
	{
		OpenCCXML.currentInstance.openCCXMLSession(destFile.getAbsolutePath());
	}
	
	protected void copyFiles() throws Exception
	{
	    checkFileLock();
	    OpenCCXML.clearFileLock();
		copyFile(srcFile, destFile);
		UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Saved target configuration to file: "+destFile.getAbsolutePath());
		// The session file belonging to the source configuration is copied only if it exists, to a
		// path derived from the chosen file.
		File srcSessionFile = new File(ActiveSession.getSavedActiveSessionFileName(sourcePath));
		
		if(srcSessionFile.exists() == true) {
			copyFile(srcSessionFile, new File(ActiveSession.getFinalPositionPath(userChosenPath)));
		}
		
		// After copying, the default configuration file is cleaned when it was the source.
		if(srcFile.equals(new File(NewCCXML.getDefaultCCXMLFilePath()))) {
			NewCCXML.cleanDefaultTargetConfigurationFile();
		}
	}
	
	public void copyFile(File sourceFile, File destFile) throws Exception
	{
		FileCopier.copyFile(sourceFile, destFile);
	}
}
