/*
 * Handles the command that opens a target configuration file. The path comes from the triggering
 * SWT event's text, then from the "COMMAND_FILE_PATH_PARAM" parameter, and finally from a file
 * browser dialog. The file extension chooses the session: ".gz" opens a Sitara flash session,
 * ".ucf" a debuggerless CC31x session, and anything else a debug-server session. For debug-server
 * sessions, a lock on the configuration file is kept in static fields shared by all instances;
 * clearFileLock is also called by OpenDebuggerlessFlashSession. Afterwards the menu interface and
 * device labels are set for the chosen session type and the menu is refreshed.
 */
package com.ti.uniflash.commands;

import com.ti.uniflash.dialogs.FileBrowserDialog;
import com.ti.uniflash.dialogs.FileBrowserResults;
import com.ti.uniflash.dialogs.MessageBoxes;
import com.ti.uniflash.dialogs.ProgressDialog;
import com.ti.uniflash.menu.contribution.MenuContributionFactory;
import com.ti.uniflash.targetCommunication.DSPTaskConnector;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.targetCommunication.FlashOperations;
import com.ti.uniflash.utilities.Logger;
import com.ti.uniflash.utilities.SharedSession;
import com.ti.uniflash.utilities.SharedSessionData;
import com.ti.uniflash.utilities.sitara.ResourceProvider;
import com.ti.uniflash.views.ConfiguredSession;
import com.ti.uniflash.views.DebuggerlessSession;
import com.ti.uniflash.views.UniflashDebugConsole;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchWindow;

public class OpenCCXML extends AbstractHandler implements IHandler{
	
	public static final String COMMAND_ID = "com.ti.uniflash.commands.OpenCCXML";
	/**
	 * Set by the constructor, so it refers to the most recently constructed handler.
	 */
	public static OpenCCXML currentInstance;

	/**
	 * Lock state for the configuration file currently held by this JVM. These fields are static,
	 * so at most one file is locked at a time across all instances, and clearFileLock resets them
	 * together.
	 */
	protected static File fCurrentFile = null;
	protected static FileChannel fFileChannel = null;
	protected static FileLock fFileLock = null;
	protected static RandomAccessFile fRaFile = null;

	protected Shell mainShell;

	public OpenCCXML() {
		currentInstance = this;
	}
	
	private void updateUtilitySingletonInstances(){
		DebugServerConfigurerInstance = DebugServerConfigurer.getInstance();
		DSPTaskConnectorInstance = DSPTaskConnector.getInstance();
		FlashOperationsInstance = FlashOperations.getInstance();
	}
	
	private void updateConfiguredSession(String path){ 
		ConfiguredSession.getInstance().setNewConfiguration(path);
	}
	
	/**
	 * These stay null until openCCXMLSession calls updateUtilitySingletonInstances; configureProc
	 * depends on DebugServerConfigurerInstance being set by then.
	 */
	protected DebugServerConfigurer DebugServerConfigurerInstance = null;
	protected DSPTaskConnector DSPTaskConnectorInstance = null;
	protected FlashOperations FlashOperationsInstance = null;
	protected SharedSession sharedSessionInstance = SharedSession.getInstance(); 

	public String[] getSupportedTypes() {
		// The first filter matches both .ccxml and .ucf files, and the second matches any file.
		return new String[]{"*.ccxml;*.ucf", "*.*"};
	}

	/**
	 * Returns null when the user cancels, that is, when isGoAhead is false. Otherwise it returns
	 * the chosen path. The dialog is seeded with the recent-configuration cache.
	 */
	private String getCCXMLFilePathFromDialog() {
		
		FileBrowserResults results = new FileBrowserResults(sharedSessionInstance.getData().getCache(SharedSessionData.RECENT_CCXML));
		
		FileBrowserDialog dialog = new FileBrowserDialog(Display.getCurrent().getActiveShell(),
				"Target Configuration",
				results,
				SWT.OPEN);
		dialog.setSupportedFileTypes(this.getSupportedTypes());
		dialog.open();
		if(!results.isGoAhead())
			return null;
		else
			return results.getFilePath();
	}
	
	public int openCCXMLSession(String path) {
		// Treats the path as non-temporary, so unless it is the default configuration it is added
		// to the recent list.
		return openCCXMLSession( path, false);
	}

	/**
	 * Releases the lock, then closes the channel, then closes the file. An IOException at any step
	 * is logged and the remaining steps still run. All fields are nulled even when a close fails,
	 * so calling this with nothing held does nothing.
	 */
	public static void clearFileLock() {
		if(fFileLock != null){
			try {
				fFileLock.release();
			} catch (IOException e) {
				Logger.PRINTSTACK(e);
			}
		}
		
		if(fFileChannel != null) {
			try {
				fFileChannel.close();
			} catch (IOException e) {
				Logger.PRINTSTACK(e);
			}
		}
		
		if(fRaFile != null) {			
			try {
				fRaFile.close();
			} catch (IOException e) {
				Logger.PRINTSTACK(e);
			}
		}

		fFileLock = null;
		fFileChannel = null;
		fRaFile = null;
		fCurrentFile = null;
	}
	
	@SuppressWarnings("resource")
	private void initFileLock(String path) throws Exception {
		// The default configuration file is never locked, and any lock already held is left
		// untouched.
		if(path.compareTo(NewCCXML.getDefaultCCXMLFilePath()) == 0)
			return;
		
		File newFile = new File(path);
		// Re-locking a file this JVM already holds would make tryLock throw
		// OverlappingFileLockException, so the old lock is released first.
		if(newFile.equals(fCurrentFile))
			clearFileLock(); //the lock this jvm holds on the file itself
		// A read-write mode creates the file if it does not exist.
		RandomAccessFile tempRaFile = new RandomAccessFile(newFile,"rwd"); 
		//mode: "rwd" for syncLock, only data is written synchronously 
		FileChannel tempFch = tempRaFile.getChannel();
		
		FileLock templock = null;
		try{
			// tryLock does not block. It returns null when another process holds the lock.
			templock = tempFch.tryLock();
		} catch(OverlappingFileLockException e) {
			templock = null; //File is already locked for this jvm
		} catch(IOException e) {
			tempFch.close();
			throw e;
		}

		// On failure the new channel is closed and any previously held lock stays in place. On
		// success the previous lock is released before the new one is stored.
		if(templock == null) {
			tempFch.close();
			throw new Exception("File is locked by another process.");
		} else {
			clearFileLock();//release previous lock
			fFileLock = templock;
			fCurrentFile = newFile;
			fFileChannel = tempFch;
		}		
	}

	/**
	 * Runs configureDebugServer inside a ProgressDialog, using the instance field set by
	 * updateUtilitySingletonInstances.
	 */
	protected void configureProc() throws Exception, InterruptedException
	{
		new ProgressDialog("Launching session", "Configure progress: " , 
				new Runnable()
		{
			@Override
			public void run()
			{
				DebugServerConfigurerInstance.configureDebugServer();
			}
		}
		, 
		DebugServerConfigurer.getInstance(), null);
	}
	
	/**
	 * The flag is volatile so the polling thread sees the worker thread's write.
	 */
	private class Callback 
	{
	    private volatile boolean done = false;
	    public Callback(){
	       
	    }
	    public void reset(){
	        done = false;
	    }
	    public void setDone(){
	        done = true;
	    }
	    public boolean isDone(){
	        return done;
	    }
	}
	
	/**
	 * Starts a worker thread to configure the debug server. The calling thread then polls the
	 * callback every 500 ms until the worker marks it done.
	 */
	protected void configureProc(final Callback cb) throws Exception, InterruptedException
	{
	   
	    Runnable runConfig = new Runnable() {
	      @Override
	      public void run() {
	    	  cb.reset();
	    	  DebugServerConfigurerInstance.configureDebugServer();
	    	  cb.setDone();
	      }
	    };
	    Thread runConfigThread = new Thread(runConfig);
	    runConfigThread.start();
	    
	   
	    while(!cb.isDone()){
	      Thread.sleep(500);
	    }

	}

	/**
	 * Returns 0 on success and 1 on failure. If the first lock attempt fails, the debug server is
	 * left untouched. A failure after that point deconfigures the debug server and clears the
	 * configured session.
	 */
	public int openCCXMLSession(String path, boolean isTemp) {

		updateUtilitySingletonInstances();
		mainShell = Display.getCurrent().getActiveShell();

		try {
			initFileLock(path);
		} catch (Exception e) {
			Logger.PRINTSTACK(e);
			String errMsg = "Error: Open ccxml at path=" + path + " failed: " + e.getMessage();
			MessageBoxes.createConsoleOutputMsgBox(errMsg, SWT.ICON_ERROR);
			return 1;
		}
		DebugServerConfigurerInstance.setConfig(path);
		Logger.PRINTLN("configuring debugger: ccxmlPath = " + path);
		try
		{
			if(DebugServerConfigurerInstance.isConfigured()){
				// Any existing configuration is torn down before the new one is configured.
				DebugServerConfigurerInstance.deconfigureDebugServer();
			}
			//the lock is released while configuring and taken again afterwards
			clearFileLock();
			configureProc();
			UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Loaded target configuration from: " + path);
			
			initFileLock(path);
		} catch(Exception e){
			Logger.PRINTSTACK(e);
			String errMsg = "Error: Open ccxml at path= " + path + " failed: " + e.getMessage();
			MessageBoxes.createConsoleOutputMsgBox(errMsg, SWT.ICON_ERROR);
			DebugServerConfigurerInstance.deconfigureDebugServer();
			updateConfiguredSession(null);
			return 1;
		}
		
		// Temporary files and the default configuration are kept out of the recent list.
		// Rebuilding the menu bar makes a new recent entry appear.
		if(	!isTemp && 
			path.compareTo(NewCCXML.getDefaultCCXMLFilePath()) != 0)
		{
			sharedSessionInstance.addCacheEntry(SharedSessionData.RECENT_CCXML, path);
			// refresh menu
			IWorkbenchWindow window = Workbench.getInstance().getActiveWorkbenchWindow();
	        if (window instanceof WorkbenchWindow) {
	            ((WorkbenchWindow) window).fillActionBars(
			          ActionBarAdvisor.FILL_MENU_BAR);
		    }
		}

		// The window title becomes the application name followed by the opened path.
		PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow()
			.getShell()
			.setText(Display.getAppName() + " - " + path);

		updateConfiguredSession(path);
		
		return 0;
	}

	private String evaluateEventTrigger(ExecutionEvent event) {
		if(event != null && event.getTrigger() != null) {
			// The trigger is cast to an SWT Event, and its text is used as the path only when it
			// is non-empty.
			Event e = (Event) event.getTrigger();
			if(e.text != null && e.text.length() != 0)
				return e.text;
		}
		return null;
	}

	private String evaluateEventParameter(ExecutionEvent event) {
		// An empty parameter value is treated the same as a missing one.
		String value = event.getParameter("COMMAND_FILE_PATH_PARAM");
		if(value != null && value.length() != 0)
			return value;
		return null;
	}

	/**
	 * The return values of the open methods are ignored, so the menu labels are updated even when
	 * opening fails.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		boolean isCCXML = true;
		String inputFilePath = evaluateEventTrigger(event);
		if(inputFilePath == null)
			inputFilePath = evaluateEventParameter(event);
		
		if(inputFilePath == null || inputFilePath.length() == 0) {
			inputFilePath = this.getCCXMLFilePathFromDialog();
			if(inputFilePath == null)
				return null; //if getCCXMLFilePathFromDialog() returned cancel.
		} 
		// choose the session type from the file extension
		File openTarget = new File(inputFilePath);
		String fileName = openTarget.getName();
		// Example: "board.ccxml" yields ".ccxml" and opens a debug-server session, while
		// "image.tar.gz" yields ".gz". A name with no dot yields null and also opens a
		// debug-server session. The comparison is case-sensitive, so ".UCF" is treated as a
		// debug-server configuration.
		int dotIndex = fileName.lastIndexOf('.');
		String extension = (dotIndex >= 0 ? fileName.substring(dotIndex) : null);
		if((extension != null) 
			&& (extension.compareTo(".gz") == 0))
		{
			//don't configure the debugger
			isCCXML = false;
			openSitaraFlashSession(inputFilePath);
		}
		else if((extension != null) 
			&& (extension.compareTo(".ucf") == 0)) 
		{
			isCCXML = false;
			openUCFSession(inputFilePath);
		} else 
			openCCXMLSession(inputFilePath);
		
		if(extension != null && extension.compareTo(".gz") == 0) {
			MenuContributionFactory.setInterface("Sitara Flash Connections");
			MenuContributionFactory.setDevice("Sitara Flash Devices");
		} else if(!isCCXML) {
			MenuContributionFactory.setInterface("CC3x Serial(UART) Interface");
			MenuContributionFactory.setDevice("SimpleLink Wifi CC3100/CC3200");
		} else {
			MenuContributionFactory.setInterface("DS Interface");
			MenuContributionFactory.setDevice("DS Device");
		}
		MenuContributionFactory.refreshMenu();
		
		Logger.PRINTLN("LoadCCXML execute() returning.");
		
		//The return is not used.
		return null;
	}
	
	/**
	 * openSession first releases the file lock and closes any configured debug session, and only
	 * then is the file loaded. On any exception, the debuggerless configuration is deactivated.
	 */
	void openUCFSession(String inputFilePath){
		
		OpenDebuggerlessFlashSession session = new OpenDebuggerlessFlashSession();
		try {
			session.openSession("CC31x Flash Session");
			DebuggerlessSession.getInstance().openSession(new File(inputFilePath));
			PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow()
				.getShell()
				.setText(Display.getAppName() + " - " + inputFilePath);
			sharedSessionInstance.addCacheEntry(SharedSessionData.RECENT_CCXML, inputFilePath);
		} catch(Exception e){
			Logger.PRINTSTACK(e);
			String errMsg = "Error: Open at path= " + inputFilePath + " failed: " + e.getMessage();
			MessageBoxes.createConsoleOutputMsgBox(errMsg, SWT.ICON_ERROR);
			session.shutdownSession();
		}
	
	}
	
	/**
	 * Throws when the configured folder path is null, empty, missing, or not a directory.
	 */
	private void checkForSitaraFlashToolPath() throws Exception
	{
		String sitaraFlashToolPath = ResourceProvider.getSitaraFlashProgrammerFolderAbsPath();
		File sitaraFlashToolFolder = null;
		if(sitaraFlashToolPath != null && !sitaraFlashToolPath.isEmpty()){
		sitaraFlashToolFolder = new File(sitaraFlashToolPath);
		}
		if(sitaraFlashToolFolder == null || !sitaraFlashToolFolder.exists() 
			|| !sitaraFlashToolFolder.isDirectory() ) {
			throw new Exception("Invalid Sitara Flash Tool Path: " + sitaraFlashToolPath 
									+ " Please specify the right path in uniflash.ini.");
		}
	}	
	
	/**
	 * The session path is stored before the session opens. Unlike the ".ucf" path, this one is not
	 * added to the recent list.
	 */
	public void openSitaraFlashSession(String inputFilePath)
	{
		OpenDebuggerlessFlashSession session = new OpenDebuggerlessFlashSession();
		try
		{
			checkForSitaraFlashToolPath();
			DebuggerlessSession.getInstance().setSessionPath(inputFilePath);
			session.openSession("Sitara Flash Session");
		}
		catch(Exception e)
		{
			Logger.PRINTSTACK(e);
			String errMsg = "Error: Open at path= " + inputFilePath + " failed: "
							+ e.getMessage();
			MessageBoxes.createConsoleOutputMsgBox(errMsg, 
					SWT.ICON_ERROR);
			session.shutdownSession();
		}		
			
		
	}

}
