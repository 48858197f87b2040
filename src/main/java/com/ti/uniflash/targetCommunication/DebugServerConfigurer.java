package com.ti.uniflash.targetCommunication;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.ICancelable;
import com.ti.debug.engine.IDspBoard;
import com.ti.debug.engine.IDspBoards;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspTasks;
import com.ti.debug.engine.IProgressTask;
import com.ti.debug.engine.cce.CCEDebugEngine;
import com.ti.debug.engine.cce.CCEPropertiesEngine;
import com.ti.debug.engine.dialogs.IBaseDialog;
import com.ti.debug.engine.dialogs.IMessageDialog;
import com.ti.debug.engine.dialogs.ITargetErrorMessageDialog;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.data.IProgressTaskData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IDebugPropertiesManager;
import com.ti.debug.properties.IGroup;
import com.ti.debug.properties.INode;
import com.ti.debug.properties.IProperties;
import com.ti.debug.properties.IProperty;
import com.ti.uniflash.dialogs.IProgressProvider;
import com.ti.uniflash.utilities.Logger;
import com.ti.uniflash.views.DebuggerlessSession;
import com.ti.uniflash.views.UniflashDebugConsole;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A class that Communicates with the debug server about configuration.
 * 
 * Currently it is a singleton object used to configure the CCS debug server.
 * 
 */
public class DebugServerConfigurer implements IProgressProvider {

	/**
	 * Handles showing a dialog when debug server wants one
	 */
	private class DialogListener implements 
    IObjectEventListener<IBaseDialog> {
		/** dialog to display to the user */
		private DSDialog dialog;
		/** calling dialog */	
		private IBaseDialog dsObject;
		private ISimpleEventListener dismissHandler;

		public void onEvent(IBaseDialog eventData) {
			dsObject = eventData;
			// The dialog is shown only when setDisplayed() returns true; otherwise the event is
			// dropped.
			if (!dsObject.setDisplayed()) return;
			display();
		}

		/**
		 * @description Shows the dialog and closes it again when the debug server dismisses it
		 */
		public void display() {
				try{
    				dismissHandler = new ISimpleEventListener(){
    					public void onEvent() {
    						Display.getDefault().asyncExec( new Runnable()
						    {
						    	public void run(){
    						    try{
    							    if(dialog != null && dialog.getShell() != null && !dialog.getShell().isDisposed())
    							    	dialog.close();
    						    }catch(XPCOMException e){
    						    }
						    }});
    						
    					}
    					
    				};
          	        
    				// The dismiss handler is registered before the dialog is opened, so a
    				// dismissal from the debug server can close a dialog that is already on
    				// screen. The handler guards against a dialog that was never created or whose
    				// shell is gone.
    				dsObject.onDismissed().addISimpleEventListener(dismissHandler);
		    	}	catch(XPCOMException e)	{}

				// SWT widgets must be built on the UI thread. open() blocks here until the dialog
				// closes, so the return code read next is final.
				Display.getDefault().asyncExec( new Runnable()
				{
				    public void run(){
				    	try{
						dialog = createDialog();
				        dialog.open();	
				        
				        int retVal = dialog.getReturnCode();
				        // OK and CANCEL also come back when the shell is closed without a button,
				        // for example with Esc. Any other code is a DSErrorDialog button id, and
				        // subtracting 1024 turns it back into the button index the debug server
				        // gave: id 1026 becomes response 2.
				        if (retVal == Window.OK || retVal == Window.CANCEL) {
					       dsObject.dismiss();
				        }
				        else {
				           IMessageDialog messageDialog;
					       if (dsObject instanceof IMessageDialog) {
					           messageDialog = (IMessageDialog)dsObject;
					           messageDialog.setButtonResponse(retVal - DSErrorDialog.BUTTON_START_ID);
					       }
					       else {
					           dsObject.dismiss();
					       }
				        }
				    	} catch(XPCOMException e)  { return; }
				    	finally{
				    		// This finally block also runs after the catch returns. The listener
				    		// is removed and the shared fields cleared in a Job, which runs
				    		// outside the UI thread.
				    		new Job(""){

								@Override
								protected IStatus run(
										IProgressMonitor monitor) {
									try{
										if(dsObject != null)
											dsObject.onDismissed().removeISimpleEventListener(dismissHandler);
									}catch(XPCOMException e){
									}finally{
									dsObject = null;
						    		dialog = null;
						    		dismissHandler = null;
								}
									return Status.OK_STATUS;
								}}.schedule();
						    	
				    	}
				    }
				});
		}


		/**
		 * Only IMessageDialog objects get buttons defined by the debug server. Every other dialog
		 * keeps the default OK/Cancel button bar.
		 */
		DSDialog createDialog() {
			if (dsObject instanceof IMessageDialog) {
				return new DSErrorDialog();
			}
			else {
				return new DSDialog();
			}
		}



		private class DSDialog extends Dialog {
			/** keyboard shortcuts for dialog */
			protected String shortcuts = "";

			DSDialog()	{
				super(PlatformUI.getWorkbench().getDisplay().getActiveShell());
				setShellStyle(getShellStyle() | SWT.RESIZE);
			}

			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(dsObject.getTitle());
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				final GridLayout layout = new GridLayout(2, false);
				layout.marginHeight = convertVerticalDLUsToPixels(7);
				layout.marginWidth = convertHorizontalDLUsToPixels(7);
				composite.setLayout(layout);
				composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

				final Label imageLabel = new Label(composite, SWT.NONE);
				final Image image = getImage();
				image.setBackground(imageLabel.getBackground());
				imageLabel.setImage(image);
				imageLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

				final Text messageBox  = new Text(composite, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
				GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
				gd.heightHint = 120;
				gd.widthHint = 400;
				messageBox.setLayoutData(gd);
				
				// add error message text
				String errorText = dsObject.getMessage();

				messageBox.setText(errorText);

				if (dsObject instanceof ITargetErrorMessageDialog) {
					final ITargetErrorMessageDialog errorDialog = (ITargetErrorMessageDialog) dsObject;
					if (errorDialog.getCanAutoRetry()) {
						// This empty label fills the first column of the two-column grid, so the
						// checkbox lines up under the message text.
						new Label(composite, SWT.NONE);
						final Button autoRetry = new Button(composite, SWT.CHECK);
						// createDialogArea runs before createButtonsForButtonBar in a JFace
						// Dialog, so reserving "A" here keeps the button labels from taking the
						// same mnemonic letter as the checkbox.
						shortcuts += "A";
						autoRetry.setText("Enable &auto retry");
						autoRetry.setSelection(errorDialog.getAutoRetry());
						autoRetry.addSelectionListener(new SelectionListener() {

							// Both selection callbacks forward the checkbox state, so keyboard and
							// mouse toggles reach the debug server alike.
							public void widgetDefaultSelected(SelectionEvent e) {
								try {
									boolean checked = ((Button) e.getSource()).getSelection();
									errorDialog.setAutoRetry(checked);
								} catch(XPCOMException e1) {
									// ignore UI changes
								}								
							}

							public void widgetSelected(SelectionEvent e) {
								try {
									boolean checked = ((Button) e.getSource()).getSelection();
									errorDialog.setAutoRetry(checked);
								} catch(XPCOMException e1) {
									// ignore UI changes
								}								
							}});
					}
				}
				applyDialogFont(composite);
				return composite;
			}


			private Image getImage() {
				// The error icon stays the fallback when the icon type is unknown or cannot be
				// read.
				int idSWT = SWT.ICON_ERROR;
				try {
					final IBaseDialog.IconType dsType = dsObject.getIcon();
					switch (dsType) {
					case ICON_STOP:
						idSWT = SWT.ICON_ERROR;
						break;
					case ICON_EXCLAMATION:
						idSWT = SWT.ICON_WARNING;
						break;
					case ICON_INFORMATION:
						idSWT = SWT.ICON_INFORMATION;
						break;
					case ICON_QUESTION:
						idSWT = SWT.ICON_QUESTION;
						break;
					default:
						break;
					}
				} catch(XPCOMException e) {
					// ignore UI changes
				}
				// Display.getCurrent() is non-null only on the UI thread, which is where dialog
				// contents are created. System images belong to the display and are not disposed
				// here.
				return Display.getCurrent().getSystemImage(idSWT);
			}
		}

		private class DSErrorDialog extends DSDialog {
			/** shift return codes by 1024 for buttons */
			private static final int BUTTON_START_ID = 1024;
	
			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				IMessageDialog messageDialog = (IMessageDialog)dsObject;
				try {
					final int defeaultButton = messageDialog.getDefaultButton();
					final char AMP = '&';
					for (int i = 0; i < messageDialog.getNumButtons(); i++) {
						String name = messageDialog.getButtonLabel(i);
						// When the label already has an ampersand, the character after the first
						// one is recorded as taken, in upper case. "&Retry" records 'R'. A
						// trailing '&' records nothing.
						final int indexOfAmp = name.indexOf(AMP);
						if (indexOfAmp != -1) {
							if (indexOfAmp < (name.length() - 1)) {
								shortcuts += Character.toUpperCase(name.charAt(indexOfAmp + 1));
							}
						}
						else {
							// When the label has no ampersand, one is inserted before the first
							// letter or digit not yet taken. With shortcuts "AR", "Cancel" becomes
							// "&Cancel" and shortcuts becomes "ARC". If every letter is taken, the
							// label stays unchanged and has no mnemonic.
							final int index = findLetterNotInShortcuts(name, shortcuts);
							if (index != -1) {
								shortcuts += Character.toUpperCase(name.charAt(index));
								name = name.substring(0, index) + AMP + name.substring(index);
							}
						}
						// Button ids start at 1024 so they never collide with Window.OK (0) or
						// Window.CANCEL (1). The default button is the one whose index matches
						// getDefaultButton().
						createButton(parent, BUTTON_START_ID + i, name, defeaultButton == i);
					}
				}
				catch (XPCOMException e) {
					// ignore UI changes
				}
			}
	
			/**
			 * This returns the index of the first letter or digit whose upper-case form is not in
			 * shortcuts, or -1. The check ignores case only because shortcuts holds upper-case
			 * letters.
			 */
			int findLetterNotInShortcuts(String name, String shortcuts) {
				for (int i = 0; i < name.length(); i++) {
					if (Character.isLetterOrDigit(name.charAt(i))) {
						if (shortcuts.indexOf(Character.toUpperCase((name.charAt(i)))) == -1) {
							return i;
						}
					}
				}
				return -1;
			}
		
			@Override
			protected void buttonPressed(int buttonId) {
				// The pressed button id becomes the return code as it is, and JFace's own
				// OK/Cancel handling is bypassed.
				setReturnCode(buttonId);
				close();
			}
		}
	}

	/** Instance of the currently active DebugServerConfigurer */
	private static DebugServerConfigurer instance = null;

	/** Pointer to the CCS debug server used to configure the target */
	private IApplication application;

	/** Handle to asynchronous communication in progress */
	private ICancelable appCancelable;

	/** Stores last configuration sent to Debug Server  */
	private String cachedConfiguration;

	/** A list of CPUs connected to the machine */
	private ArrayList<IDspTask> cpus = new ArrayList<IDspTask>();

	/** An aggregate of connected boards */
	private IDspBoards coDspBoards = null;

	private Set<IProgressUpdateListener> fProgressUpdateListener = new HashSet<IProgressUpdateListener>();
	private ListenerList listeners;
	private DialogListener _dialogListener = new DialogListener();
	
	/*****************************************************
	 * Listeners that are told when the debug server session becomes active or inactive,
	 * together with the currently supported commands.
	 */
	
	public void addSessionStatusChangedListener(IActiveSessionStatusListener listener){
		if(listeners == null)
			listeners = new ListenerList();
		listeners.add(listener);
	}
	
	public void removeSessionStatusChangedListener(IActiveSessionStatusListener listener){
		if(listeners != null){
			listeners.remove(listener);
			// The list is dropped when it becomes empty, so fireSessionStatusChanged turns into a
			// no-op until a listener is added again.
			if(listeners.isEmpty())
				listeners = null;
		}
	}
	protected void fireSessionStatusChanged(boolean isActive){
		if(listeners == null)
			return;
		Object []rls = listeners.getListeners();
		
		for(int i = 0; i<rls.length;i++)
			if(rls[i] instanceof IActiveSessionStatusListener){
				IActiveSessionStatusListener listener = (IActiveSessionStatusListener)rls[i];
				listener.actionSessionStatusChanged(isActive);
				// The connection property is recomputed for each listener, after that listener has
				// seen the new active state.
				listener.setCommandEnableState(getConnectionProperty());
			}
	}
	
	/*******************************************************/
	/**
	 * Tie the Debug Server output to the console
	 */
 	private IStringEventListener consoleOutputListener = new IStringEventListener(){
		public void onEvent(String data) {
	    	if(data != null)
	    		UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println(data);
		}
    };

 	private IStringEventListener consoleFatalOutputListener = new IStringEventListener(){
		public void onEvent(String data) {
	        if ( data != null )
	        	UniflashDebugConsole.getInstance().getNewErrorConsoleStream().println("FATAL >> " + data);
		}
    };

 	private IStringEventListener consoleErrorOutputListener = new IStringEventListener(){
		public void onEvent(String data) {
	        if ( data != null )
	        	UniflashDebugConsole.getInstance().getNewErrorConsoleStream().println("ERROR >> " + data);
		}
    };

 	private IStringEventListener consoleWarningOutputListener = new IStringEventListener(){
		public void onEvent(String data) {
	    	if(data != null)
	    		UniflashDebugConsole.getInstance().getNewWarningConsoleStream().println("WARNING >> " + data);
		}
	};
	
	/**
	 * Handle progress updates
	 */
	private IObjectEventListener<IEventData<IProgressTaskData>> progressTaskListener = new IObjectEventListener<IEventData<IProgressTaskData>>()	{

		public void onEvent(IEventData<IProgressTaskData> data) {
			IProgressTaskData taskData = data.getEventData();
			notifyProgressListeners(taskData.getPercentDone());
		}
	};
	
	private IObjectEventListener<IEventData<IProgressTask>> progressEventListener = new IObjectEventListener<IEventData<IProgressTask>>() {
		
		public void onEvent(IEventData<IProgressTask> data) {
			IProgressTask progress = data.getEventData();
			if (progress.getHasPercentComplete()) {
	        	 // The same progressTaskListener is attached to every task that reports a
	        	 // percentage. Tasks without a percentage produce no progress updates.
	        	 progress.onUpdate().addIObjectEventListener(progressTaskListener);
			}
		}
	};
    
    public final synchronized void addProgressUpdateListener( IProgressUpdateListener listener ) {
    	fProgressUpdateListener.add( listener );
    }

    public final synchronized void removeProgressUpdateListener( IProgressUpdateListener listener ) {
    	fProgressUpdateListener.remove( listener );
    }

    /**
     * Listeners run while this object's lock is held. An exception from one listener is logged so
     * the rest are still notified.
     */
    private synchronized void notifyProgressListeners( int percentage ) {
    	Iterator<IProgressUpdateListener> itr = fProgressUpdateListener.iterator();
		while( itr.hasNext() ) {
    		IProgressUpdateListener l = itr.next();
    		try {
    			l.onProgressUpdated( percentage, null ); 
    		} catch (Exception e ) {
    			Logger.PRINTSTACK(e);
    		}
    	}
    }

	/**
	 * Ties internal callbacks to notify the GUI controller when events take place
	 */
	private void addIApplicationListeners() {
		application.onTaskStart().addIObjectEventListener(progressEventListener);
 	   	application.onWarning().addIStringEventListener(consoleWarningOutputListener);

		application.onInfo().addIStringEventListener(consoleOutputListener);
	   	application.onError().addIStringEventListener(consoleErrorOutputListener);
	   	application.onFatal().addIStringEventListener(consoleFatalOutputListener);
	   	application.onMessageDialog().addIObjectEventListener(_dialogListener);
	}
	
	/**
	 * Private constructor here to create the singleton
	 */
	private DebugServerConfigurer() {
		application = CCEDebugEngine.instance();
		addIApplicationListeners();
	}

	/**
	 * Access function to create the singleton
	 * @return The created singleton object
	 */
	public static DebugServerConfigurer getInstance() {
		// The constructor registers the engine event listeners, so each instance created adds one
		// more set of registrations.
		if (instance == null)
			instance = new DebugServerConfigurer();
		return instance;
	}
	
	/**
	 * Access function to get the handle of the last configure operation
	 */

	public ICancelable getCancelableOperation() {
		return appCancelable;
	}

	/**
	 * Access function to get the list of CPUs
	 * @return A list of connected CPUs
	 */
	public ArrayList<IDspTask> getCpus() {
		// This returns the live list. disposeBoardsAndCpus replaces the list instead of clearing
		// it, so a list a caller already holds keeps its old contents after reconfiguration.
		return this.cpus;
	}

	/**
	 * Gets the names of CPUs in the same order as getCpus() function
	 * @return An array of strings for each CPU
	 */
	public String[] getCpusNames() {

		String[] ret = new String[cpus.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = cpus.get(i).getFullPathName();
		}
		return ret;
	}

	/**
	 * Find the list index for a specified CPU
	 * @param core The CPU core to search for
	 * @return The index within the CPU list for the specified CPU
	 */
	public int getCpuNum(IDspTask core) {
		for (int i = 0; i < cpus.size(); i++) {
			// The match is by reference identity, not equals().
			if (core == cpus.get(i))
				return i;
		}
		return -1;
	}
	
	/**
	 * Find the list index for a specified CPU name
	 * @param CpuName The CPU core to search for
	 * @return The index within the CPU list for the specified CPU name
	 */
	public int getCpuNum(String CpuName) {
		for (int i = 0; i < cpus.size(); i++) {
			String name = cpus.get(i).getName();
			// CpuName must not be null. Matching is exact and case-sensitive against getName(),
			// not against the full path.
			if (CpuName.compareTo(name) == 0) 
				return i;
		}
		return -1;
	}
	
	/**
	 * Get the full path name for a CPU name
	 * @param CpuName The CPU core to search for
	 * @return Returns the Full Path name for the CPU
	 */
	public String getCpuFullName(String CpuName) {
		for (int i = 0; i < cpus.size(); i++) {
			String name = cpus.get(i).getName();
			if (CpuName.compareTo(name) == 0) 
				return cpus.get(i).getFullPathName();
		}
		return null;
	}
	
	/**
	 * Find the list index for a specified CPU given the full path
	 * @param CpuName The CPU core name to search for
	 * @return The index within the CPU list for the specified CPU name
	 */
	public int getCpuNumFullPath(String CpuName) {
		for (int i = 0; i < cpus.size(); i++) {
			String fullPathName = cpus.get(i).getFullPathName();
			if (CpuName.compareTo(fullPathName) == 0) 
				return i;
		}
		return -1;
	}		
	
	/**
	 * Find the CPU specified by name
	 * @param CpuName The CPU core name to search for
	 * @return The CPU specified by the name
	 */
	public IDspTask getCpuByName(String CpuName) {
		for (int i = 0; i < cpus.size(); i++) {
			String name = cpus.get(i).getName();
			if (CpuName.compareTo(name) == 0) 
				return cpus.get(i);
		}
		return null;
	}	
	
	/**
	 * Access function to get the list of boards on the machine
	 * @return The current list of boards connected
	 */
	public IDspBoards getBoards() {
		return coDspBoards;
	}
	
	/**
	 * Get the cached configuration used by configureDebugServer()
	 * @return The configuration used by configureDebugServer()
	 */
	public String getConfig() {
		return cachedConfiguration;
	}
	
	/**
	 * Sets the cached configuration to be used by the next configureDebugServer() call
	 * @param config The configuration to use for the next configureDebugServer() call
	 */
	public void setConfig(String config) {
		cachedConfiguration = config;
	}
	
	/**
	 * Determines if the debug server is currently configured
	 * @return true if a configuration is currently in place
	 */
	public boolean isConfigured() {
		try {
			return application.isConfigured();
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Determines if the current configuration is for a serial port connection
	 * @return true if a serial configuration is currently in place
	 */
	public boolean isSerialConnection() {
		try {
			// Only the first CPU is checked. With an empty list, get(0) throws and the result is
			// false. The path is read before isConfigured(), and the match ignores case.
			final String fullpathName = getCpus().get(0).getFullPathName();
			return isConfigured() && fullpathName.matches("(?i).*serial.*");
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Determines if the current configuration is for a LM DFU connection
	 * @return true if a LM DFU configuration is currently in place
	 */
	public boolean isLMDFUConnection() {
		try {
			final String fullpathName = getCpus().get(0).getFullPathName();
			return isConfigured() && fullpathName.matches("(?i).*Tiva/LM USB DFU Interface.*");
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Determines if the current configuration is for a LM Serial connection
	 * @return true if a LM Serial configuration is currently in place
	 */
	public boolean isLMSerialConnection() {
		try {
			final String partNum = getCpus().get(0).getPartnum();
			// The part number must equal this string exactly, including case.
			return isConfigured() && partNum.compareTo("SERIALTIVALM") == 0;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Determines if the current configuration is for a LM Ethernet connection
	 * @return true if a LM Ethernet configuration is currently in place
	 */
	public boolean isLMEthernetConnection() {
		try {
			final String partNum = getCpus().get(0).getPartnum();
			return isConfigured() && partNum.compareTo("ETHERNETTIVALM") == 0;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Determines if the current configuration is for a CC2538 connection
	 * @return true if a CC2538 configuration is currently in place
	 */
	public boolean isCC2538Connection() {
		try {
			final String partNum = getCpus().get(0).getPartnum();
			// This matches case-sensitively on either part number anywhere in the string.
			return isConfigured() && (partNum.matches(".*CC2538.*") || partNum.matches(".*CM2538.*"));
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Determines if the current configuration is a serial, LM DFU, LM Serial or LM Ethernet connection
	 * @return true if one of these connections is currently in place
	 */
	public boolean isDummyGTIConnection() {
		try {
			// CC2538 targets are not included here, so they can still count as verifiable.
			return isSerialConnection() || isLMDFUConnection() || isLMSerialConnection() || isLMEthernetConnection();
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Determines if a debugger-less session is currently active
	 * @return true if a debugger-less session is currently open
	 */
	public boolean isDebuggerLessConfiguration() {
		try {
			return DebuggerlessSession.getInstance().getActiveSession() != null;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Determines if the current configuration is verifiable
	 * @return true if the current configuration prefers the verify command, false otherwise
	 */
	public boolean isVerifiableTarget() {
		try {
			return isConfigured() && !isDummyGTIConnection() && !isDebuggerLessConfiguration();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Determines if the current configuration is verifiable binary style
	 * @return true if the current configuration prefers the verify command, false otherwise
	 */
	public boolean isBinaryVerifiableTarget() {
		return isVerifiableTarget();
	}
	
	/**
	 * Determines if the current configuration is erasable
	 * @return true if the current configuration prefers erase command, false otherwise
	 */
	public boolean isErasableTarget() {
		// For example, an LM Serial target is loadable and flash-exportable but not erasable. An
		// LM Ethernet target is none of the three.
		return !(isLMSerialConnection() || isLMEthernetConnection() || isCC2538Connection());
	}
	
	/**
	 * Determines if the current configuration is loadable
	 * @return true if the current configuration prefers load command, false otherwise
	 */
	public boolean isLoadableTarget() {
		return !isLMEthernetConnection();
	}
	
	/**
	 * Returns whether the target is supported for binary loads
	 * @return whether the target supports binary loads
	 */
	public boolean isBinaryLoadableTarget() {
		// Binary loading is enabled on all targets
	    return true;
	}
	
	
	/**
	 * Returns connection property object based on current options
	 * @return ConnectionProperty object with currently-supported features
	 */
	public ConnectionProperty getConnectionProperty() {
		return new ConnectionProperty(isLoadableTarget(), isBinaryLoadableTarget(), isErasableTarget(), isFlashExportableTarget(), isVerifiableTarget(), isBinaryVerifiableTarget());
	}
	

	/**
	 * Determines if the current configuration is exportable
	 * @return true if the current configuration prefers exporting command, false otherwise
	 */
	public boolean isFlashExportableTarget() {
		return !(isLMSerialConnection() || isLMEthernetConnection());
	}
	
	/**
	 * Accessor to get the application reference 
	 * @return application reference
	 */
	public IApplication getApplication()  {
		return application;
	}

	/**
	 * Uses the saved configuration string to configure the debug server
	 */
	public void configureDebugServer() {
		// When the server is already configured, a newer configuration set through setConfig() is
		// not applied until deconfigureDebugServer() runs.
		if(isConfigured())
			return;
		DebuggerlessSession.getInstance().deactivateConfiguration();
		ObjectEventCallback callback = new ObjectEventCallback();
		boolean failed = false;
		try {
			this.appCancelable = application.configure(getConfig(), callback);
		}	catch(Exception e) {
			// The callback is marked done by hand because configure() threw and never will.
			// Without this, waitTillDone() would block forever.
			callback.setDone();
			failed = true;
			Logger.PRINTLN("configureDebugServer failed");
		}
		// This blocks the calling thread until the debug server reports that configuration has
		// finished.
		callback.waitTillDone();
		if (failed)
			return;

		try {
			// A failure while parsing is only printed, and the session is still reported active,
			// possibly with an empty CPU list.
			parseBoardsAndCpus();
		} catch (Exception e) {
				e.printStackTrace();
		}
		fireSessionStatusChanged(true);
	}
	
	/**
	 * Clean up the debug server
	 */
	public void deconfigureDebugServer() {
		if(isConfigured()){
			SimpleEventCallback callback=new SimpleEventCallback();
			application.deConfigure(callback);
			callback.waitTillDone();
			disposeBoardsAndCpus();
		}
		// Listeners are told the session is inactive even when nothing was configured.
		fireSessionStatusChanged(false);
	}
	
	/**
	 * Using the information stored within the Debug Server, generate a list of boards and CPUs
	 */
	private void parseBoardsAndCpus() {
		// The old lists are cleared first so that repeated configuration does not collect
		// duplicate CPUs.
		disposeBoardsAndCpus();

		// initialize list of boards and CPUs
		coDspBoards = application.getDspBoards();
		int nBoards = coDspBoards.getCount();

		// temporary parsers to get the list of accessible CPUs from boards
		IDspBoard coDspBoard;
		IDspTasks coDspTasks;
		IDspTask coDspTask;
		int nTasks;
		for(int i = 0; i < nBoards; i++) {
			coDspBoard = coDspBoards.getItem(i);
			coDspTasks = coDspBoard.getDspTasks();
			nTasks = coDspTasks.getCount();
			for(int j = 0; j < nTasks; j++) {
				coDspTask = coDspTasks.getItem(j);
				cpus.add(coDspTask);
			}
		}
		// Removals are collected first, because removing from cpus inside the for-each loop would
		// throw ConcurrentModificationException.
		final ArrayList<IDspTask> cpuRemovalList = new ArrayList<IDspTask>();
		for (IDspTask cpu : cpus) {
			try {
				filterCoresEx(cpuRemovalList, cpu);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		for (IDspTask cpu : cpuRemovalList) {
			cpus.remove(cpu);
		}
	}

	private void filterCoresEx(final ArrayList<IDspTask> cpuRemovalList, IDspTask cpu) throws Exception {
		// Any core whose name contains "CLA", case-sensitive, is dropped. A name such as "X_CLA1"
		// is removed.
		if (cpu.getName().matches(".*CLA.*")) {
			cpuRemovalList.add(cpu);
		}
	}

	@Deprecated
	private void filterCores(final ArrayList<IDspTask> cpuRemovalList, IDspTask cpu) throws Exception {
		final Map<String, String> attribMap = new HashMap<String, String>();
		attribMap.put("partnum", cpu.getPartnum());
		final IDebugPropertiesManager debugPropertiesManager = CCEPropertiesEngine.createInstance();
		final IDebugProperties debugProperties = debugPropertiesManager.getDebugPropertiesWithAttribute(cpu.getFullPathName(), cpu.getTargetType(), attribMap);
		// A CPU is removed when its FlashProgrammerNode has no IGroup child.
		for (int i = 0; i < debugProperties.getRootMenuElements().getCount(); i++) {
			final IProperty currentProperty = debugProperties.getRootMenuElements().getProperty(i);
			if (currentProperty.getIden().compareTo("FlashProgrammerNode") == 0) {
				boolean removeFlag = true;
				final IProperties properties = getProperties(currentProperty);
				for (int j = 0; j < properties.getCount(); j++) {
					if (properties.getProperty(j) instanceof IGroup) {
						removeFlag = false;
					}
				}
				if (removeFlag) {
					cpuRemovalList.add(cpu);
				}
			}
		}
	}

	@Deprecated
	private IProperties getProperties(final IProperty currentProperty) {
		IProperties properties = null;
		// Only IGroup and INode carry children. Any other property type yields null.
		if (currentProperty instanceof IGroup) {
			final IGroup group = (IGroup)currentProperty;
			properties = group.getChildren();
		}
		else if (currentProperty instanceof INode) {
			final INode node = (INode)currentProperty;
			properties = node.getChildren();
		}
		return properties;
	}

	private void disposeBoardsAndCpus() {
		// A new list is assigned instead of clear(), so lists already handed out by getCpus() are
		// left unchanged.
		cpus = new ArrayList<IDspTask>();
		coDspBoards = null;
	}

	
}
