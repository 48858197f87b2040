/*
 * Manages the single debuggerless flash session, Sitara or CC31x. It tracks which session is
 * active, sets up the dynamic view and device polling that a Sitara session uses, and holds the
 * CC31x device handler and property store behind new, open and save. initNewConfiguration or
 * openConfiguration records the session name, builds CC31x handlers when needed, then notifies
 * listeners, which also installs the Sitara view content. deactivateConfiguration notifies
 * listeners, tears down the view, stops Sitara services and polling, and resets state so the next
 * activation rebuilds everything.
 */
package com.ti.uniflash.views;

import com.ti.uniflash.dialogs.MainViewSpecialComposite;
import com.ti.uniflash.session.support.IDeviceSpecificHandler;
import com.ti.uniflash.session.support.IPropertyStore;
import com.ti.uniflash.session.support.SessionHandlerFactory;
import com.ti.uniflash.utilities.sitara.CentralRepository;
import com.ti.uniflash.utilities.sitara.ServerController;

import java.io.File;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class DebuggerlessSession
{
	public final static String		SITARA_FLASH_SESSION	= "Sitara Flash Session";
	public final static String		CC31X_FLASH_SESSION		= "CC31x Flash Session";

	private ListenerList			listeners = null;
	private String					sessionPath;
	/**
	 * Name of the active session, or null when none is active; both activation methods set it and
	 * deactivateConfiguration clears it.
	 */
	private String					currentActiveSession	= null;
	private IViewPart					fDynamicView;
	private Thread					workerThread;

	private static DebuggerlessSession	instance				= null;

	/**
	 * Absolute path of the file last saved or opened; null for a new session or after
	 * deactivation.
	 */
	private String						fSessionSrcPath;
	
	private IPropertyStore fPropStore;
	
	private OpenSessionHandler openSessionHandler;
	private SaveSessionHandler saveSessionHandler;
	private NewSessionHandler newSessionHandler;
	
	private IPropertyStoreListener propStoreChangedlistener;
	
	private IDeviceSpecificHandler fDeviceHandler;
	
	/**
	 * Guards setupCC31xSession so handlers are built once per activation; deactivateConfiguration
	 * resets it.
	 */
	private boolean isInit;
	
	interface OpenSessionHandler
	{
		void open(File f);
	}
	
	interface SaveSessionHandler
	{
		void save(File f);
	}
	
	interface NewSessionHandler
	{
		void create();
	}

	private DebuggerlessSession()
	{
		isInit = false;
	}
	
	public void setSessionPath(String path)
	{
		sessionPath = path;
	}

	public String getSessionPath()
	{
		return sessionPath;
	}

	public static DebuggerlessSession getInstance()
	{
		if (instance == null)
		{
			instance = new DebuggerlessSession();
		}

		return instance;
	}

	public void addListener(DebuggerlessSessionListener listener)
	{
		if (this.listeners == null)
		{
			this.listeners = new ListenerList();
		}
		this.listeners.add(listener);
	} // addListener()

	public void removeListener(DebuggerlessSessionListener listener)
	{
		if (this.listeners != null)
		{
			this.listeners.remove(listener);
			if (this.listeners.isEmpty())
			{
				this.listeners = null;
			}
		}
	} // removeListener()

	protected void fireDebuggerlessSessionActive(String configName)
	{
		// With no listeners this returns before setDynamicViewContentCreator, so the Sitara view
		// and polling thread are set up only when at least one listener is registered.
		if (this.listeners == null)
			return;

		Object rls[] = this.listeners.getListeners();
		setDynamicViewContentCreator(configName);

		for (int i = 0; i < rls.length; i++)
		{
			if (rls[i] instanceof IDebuggerlessSessionListener)
			{
				IDebuggerlessSessionListener listener = (IDebuggerlessSessionListener) rls[i];
				listener.activate(configName);
			}
		}

	} // fireDebuggerlessSessionActive()

	protected void fireDebuggerlessSessionDeactive()
	{
		if (this.listeners == null)
			return;

		Object rls[] = this.listeners.getListeners();

		for (int i = 0; i < rls.length; i++)
		{
			if (rls[i] instanceof IDebuggerlessSessionListener)
			{
				IDebuggerlessSessionListener listener = (IDebuggerlessSessionListener) rls[i];
				listener.deactivate();
			}
		}
	} // fireDebuggerlessSessionDeactive()

	private void setDynamicViewContentCreator(String activeSession)
	{
		// compareTo is case-sensitive, unlike the compareToIgnoreCase test used for CC31x, so only
		// the exact constant text starts the Sitara view.
		if (activeSession.compareTo(SITARA_FLASH_SESSION) == 0)
		{
			DynamicViewProvider.getInstance().setCreator(new IDynamicViewContentCreator()
			{
				@Override
				public void create(Composite parent)
				{
					MainViewSpecialComposite.CreateMainViewSpecialComposite(parent, "List of Devices",
							SWT.NONE).initComposite();
				}
			});

			try
			{
				fDynamicView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ti.uniflash.views.DynamicView");
			}
			catch (PartInitException e)
			{
				e.printStackTrace();
			}
			if (this.workerThread != null)
				this.workerThread.interrupt(); // the session opened over another one polls in its place
			this.workerThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Each pass sleeps 3000 ms before refreshing, so the first device list update
					// comes three seconds after the thread starts.
					while (!DebuggerlessSession.this.workerThread.isInterrupted())
					{
						try
						{
							Thread.sleep(3000);
							CentralRepository.getInstance().updateDeviceList();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							// the interrupt flag is cleared by the exception; stop polling
							break;
						}
					}
				}
			});
			this.workerThread.start();
		}
	}

	public String getActiveSession()
	{
		return this.currentActiveSession;
	}

	public String getSessionSrcPath()
	{
		return fSessionSrcPath;
	}
	
	public void newSession()
	{
		// Does nothing until setupCC31xSession has installed the handler, that is, outside a CC31x
		// session.
		if (newSessionHandler != null)
		{
			System.out.println(">>>>>>>>>>>>>> New CC3x Session <<<<<<<<<<<<<<<<");
			newSessionHandler.create();
			// A fresh session has no source file, so the path is cleared after the handler has
			// run.
			fSessionSrcPath = null;
		}
	}

	public void saveSession(File f)
	{
		if (saveSessionHandler != null)
		{
			System.out.println(">>>>>>>>>>>>>> Save CC3x Session <<<<<<<<<<<<<<<<" + f);
			saveSessionHandler.save(f);
			fSessionSrcPath = f.getAbsolutePath();
		}
	}
	
	public void openSession(File f)
	{
		if (openSessionHandler != null)
		{
			System.out.println(">>>>>>>>>>>>>> Open CC3x Session <<<<<<<<<<<<<<<<" + f);
			openSessionHandler.open(f);
			fSessionSrcPath = f.getAbsolutePath();
		}
	}

	public IPropertyStore getPropertyStore()
	{
		System.out.println("%%%%%%% getPropertyStore = " + fPropStore);
		// Null until a CC31x new or open has gone through updateProperyStore.
		return fPropStore;
	}
	
	public void setPropStoreChangedListener(IPropertyStoreListener l)
	{
		// Only one change listener is kept; setting another replaces it.
		propStoreChangedlistener = l;
	}
	
	private void updateProperyStore(IDeviceSpecificHandler deviceHandler)
	{
		fPropStore = deviceHandler.getPropertyStore();
		// The listener is told after fPropStore is replaced, so it reads the new store.
		if (propStoreChangedlistener != null) propStoreChangedlistener.onPropertyStoreChanged();
	}
	
	private void setupCC31xSession()
	{
		if (isInit) return;
		
		System.out.println(">>>>>>>>>>>>>> Setup CC3x Session <<<<<<<<<<<<<<<<");
		
		final SessionHandlerFactory sessionFactory = new SessionHandlerFactory();
		// Builds the default handler for the fixed UART interface and CC3100/CC3200 device names.
		fDeviceHandler = sessionFactory.createDeviceHandler("CC3x Serial(UART) Interface", "SimpleLink Wifi CC3100/CC3200");
	
		newSessionHandler = new NewSessionHandler()
		{
			@Override
			public void create()
			{
				fDeviceHandler.newSession();
				
				// The store is refreshed from the handler before the two properties are written,
				// so they land in the new session's store.
				updateProperyStore(fDeviceHandler);
				
				fPropStore.setProperty("interface", "CC3x Serial(UART) Interface");
				fPropStore.setProperty("device", "SimpleLink Wifi CC3100/CC3200");
			}
		};
		

		saveSessionHandler = new SaveSessionHandler()
		{
			@Override
			public void save(File f)
			{
				System.out.println("Saving session to the following file: " + f);
				fDeviceHandler.saveSession(f.getAbsolutePath());
			}
		};
		
		openSessionHandler = new OpenSessionHandler()
		{
			@Override
			public void open(File f)
			{
				System.out.println("Loading session from the following file: " + f);
				
				//create device support layer from the saved session file
				fDeviceHandler = sessionFactory.load(f.getAbsolutePath());
				
				// fDeviceHandler now refers to the handler loaded from the file, so later save and
				// new calls act on it.
				updateProperyStore(fDeviceHandler);
			}
		};
		
		isInit = true;
	}
	
	public void initNewConfiguration(String activeSession)
	{
		this.currentActiveSession = activeSession;
		
		// A new CC31x session also gets a fresh handler session and property store through
		// newSession; any other name only records the name and notifies listeners.
		if (activeSession.compareToIgnoreCase(DebuggerlessSession.CC31X_FLASH_SESSION) == 0)
		{
			setupCC31xSession();
			newSession();
		}
		
		// show UI and configure UI listener
		fireDebuggerlessSessionActive(this.currentActiveSession);
	}
	
	public void openConfiguration(String activeSession)
	{
		this.currentActiveSession = activeSession;
		
		if (activeSession.compareToIgnoreCase(DebuggerlessSession.CC31X_FLASH_SESSION) == 0)
		{
			// Unlike initNewConfiguration there is no newSession call, so no property store is
			// built here; openSession loads one from a file.
			setupCC31xSession();
		}
		
		// show UI and configure UI listener
		fireDebuggerlessSessionActive(this.currentActiveSession);
	}

	public void deactivateConfiguration()
	{
		// Listeners get deactivate even when no session is active; the rest of the cleanup runs
		// only for an active one.
		fireDebuggerlessSessionDeactive();
		if (this.currentActiveSession == null)
			return;

		// hide UI and remove listeners
		this.teardownDynamicView();

		if (this.currentActiveSession.compareTo(SITARA_FLASH_SESSION) == 0)
		{
			ServerController.getInstance().stop();
			CentralRepository.getInstance().clearDevices();
		}
		if (this.workerThread != null)
			this.workerThread.interrupt();

		this.currentActiveSession = null;
		fSessionSrcPath = null;
		
		// Reset so the next CC31x activation rebuilds the handlers.
		isInit = false;
	}

	private void teardownDynamicView()
	{
		try
		{
			// Clearing the creator fires DynamicViewProvider listeners, so an open DynamicView
			// swaps to its placeholder text before it is hidden.
			DynamicViewProvider.getInstance().setCreator(null);
			// hideView runs later on the UI thread, so exceptions thrown inside it are not caught
			// by this try.
			Display.getDefault().asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					IWorkbenchPage p = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					p.hideView(fDynamicView);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
