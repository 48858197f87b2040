/*
 * Builds a two-pane Eclipse view: a filterable tree of configuration nodes on the left, a
 * draggable sash, and a scrolled panel on the right that is rebuilt from scratch whenever the tree
 * selection changes. In the debugger-based mode, a selection goes through populateView under a
 * busy cursor to populateViewImpl, which fetches debug properties for the chosen CPU, restores
 * that CPU's saved settings from the configured session, and shows a properties composite, a
 * program list or instructions. In the debuggerless mode, populateSpecialView shows a flash-server
 * panel, the CC31x setup controls (whose callbacks are wired into UserOperationsHandler), or a
 * form for one configuration file. The label and core number of the last built node are cached to
 * skip redundant rebuilds; every rebuild clears them, and callers set or restore them afterwards.
 * refresh reloads the tree, rebuilds the panel and reselects a default node, which drives the real
 * rebuild through the selection listener.
 */
package com.ti.uniflash.views;

import com.ti.base.ui.DebugPropertiesCompositeDelegate;
import com.ti.common.core.CoreUtils;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.cce.CCEPropertiesEngine;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.debug.engine.framework.IDisposable;
import com.ti.debug.properties.IBooleanProperty;
import com.ti.debug.properties.IButton;
import com.ti.debug.properties.IChoiceListProperty;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IDebugPropertiesManager;
import com.ti.debug.properties.IGroup;
import com.ti.debug.properties.INode;
import com.ti.debug.properties.IProperties;
import com.ti.debug.properties.IProperty;
import com.ti.debug.properties.IStringListProperty;
import com.ti.uniflash.Activator;
import com.ti.uniflash.PreferencePage1;
import com.ti.uniflash.cc3xx.commands.composite.CompositeGenerationTools;
import com.ti.uniflash.cc3xx.commands.composite.ControlsCompositeGenerator;
import com.ti.uniflash.cc3xx.commands.composite.IGUIRefreshListener;
import com.ti.uniflash.cc3xx.commands.composite.IRunOpWithProgress;
import com.ti.uniflash.cc3xx.configuration.ConfigurationFilesParser;
import com.ti.uniflash.cc3xx.configuration.FileInfoQueryProcessor;
import com.ti.uniflash.cc3xx.configuration.FileInfoUpdateProcessor;
import com.ti.uniflash.cc3xx.configuration.PropertiesRepo;
import com.ti.uniflash.cc3xx.controlflow.IFileInfoQueryHandler;
import com.ti.uniflash.cc3xx.controlflow.IFileInfoUpdateHandler;
import com.ti.uniflash.cc3xx.controlflow.IMessagesHandler;
import com.ti.uniflash.cc3xx.controlflow.IProgressHandler;
import com.ti.uniflash.cc3xx.controlflow.UserOperationsHandler;
import com.ti.uniflash.cc3xx.gui.generator.CC3xxxCompositeGenerator;
import com.ti.uniflash.cc3xx.states.InternalStates;
import com.ti.uniflash.dialogs.EntriesTableComposite;
import com.ti.uniflash.dialogs.ICancelHandler;
import com.ti.uniflash.dialogs.IProgressProvider;
import com.ti.uniflash.dialogs.MainViewSpecialComposite;
import com.ti.uniflash.dialogs.MessageBoxes;
import com.ti.uniflash.dialogs.MultiLoadComposite;
import com.ti.uniflash.dialogs.ProgressDialog;
import com.ti.uniflash.script.runner.executor.DSSScriptExecutor;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.targetCommunication.IProgressUpdateListener;
import com.ti.uniflash.utilities.ActiveSessionData;
import com.ti.uniflash.utilities.DebugPropertiesSetter;
import com.ti.uniflash.utilities.Logger;
import com.ti.uniflash.utilities.SessionUpdatedListener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

/**
 * Registers itself as listener on each properties delegate it creates, so that presses on property
 * buttons reach onPropertyChanged.
 */
public class MainView extends ViewPart implements DebugPropertiesCompositeDelegate.IPropertyChangeListener {
	public final static String ID = "com.ti.uniflash.views.MainView";
	
	public final static String FlashProgrammerNodeName = "FlashProgrammerNode";
	public final static String MSP430PropertiesNodeName = "MSP430PropertiesNode";
	public final static String SerialFlashNode = "SerialFlashNode";
	public final static String VerificationNodeName = "VerifyAfterProgramLoad";
	public final static String VerificationLabelName = "Verification Options";
		
	private DebugPropertiesCompositeDelegate fDebugPropertiesComposite;
	private IDebugPropertiesManager fDebugPropertiesManager;
	private IDebugProperties fDebugProperties;
	
	/**
	 * Label and core number of the last node whose panel was built; the selection listener
	 * rebuilds only when either differs, and -1 stands for "no specific core" (all cores in
	 * populateView, or a debuggerless view).
	 */
	private String fPreviousTreeNodeSelectionLabel = "";
	private int fPreviousTreeNodeSelectionNum = -1;	


	private ViewContentProvider fViewContentProvider;
	private ViewLabelProvider fViewLabelProvider;
	
	
	/**
	 * Configured-session singleton captured at construction; createPartControl registers the
	 * CCXML-change listener on it.
	 */
	private ConfiguredSession session;
	
	protected TreeViewer fTreeViewer;
	protected FilteredTree fFilteredTree;
	
//SASH
	protected Sash fSash;
//MAIN COMPOSITE
	protected Composite fMainComposite;
//MAIN COMPOSITE DISPLAY
	protected Composite fTreeCompositeDisplay = null;
	
	protected ScrolledComposite fScrolledComposite;
		
	/**
	 * Holds the MultiLoadComposite built for the "Programs" node; internalDispose disposes it
	 * before the next rebuild.
	 */
	protected EntriesTableComposite fMultiLoadComposite;
	
	protected InstructionsComposite fInstructionsComposite;
	
	protected MainViewSpecialComposite fSpecialComposite;
	
	private boolean fDebugPrintPref;

	/**
	 * Assigned only when the CC31x setup view is built; the Delete buttons of per-file views run
	 * their removal through it.
	 */
	private IRunOpWithProgress fRunHandler;
	
	public static String getRuntimeAppDir()
	{
		
		// Temporary file directory of the platform, converted to the separator convention of the
		// host OS.
		IPath path = CoreUtils.instance().getTemporaryFileDir();
		String ret = path.toOSString();
		return ret;
	}
	
	protected static final String WorkspaceFolderPath = "/workspace";
	
	public static String getWorkspaceDir() {

		// The suffix always uses a forward slash, whatever separator the base path uses.
		String ret = getRuntimeAppDir() +  WorkspaceFolderPath;
		return ret;

	}
	
	public String getPreviousTreeNodeSelectionLabel() {
		return fPreviousTreeNodeSelectionLabel;
	}

	public int getPreviousTreeNodeSelectionNum() {
		return fPreviousTreeNodeSelectionNum;
	}
	
	/**
	 * Reacts to a property's enabled state changing by flipping the matching widget's enabled flag
	 * relative to its current state, rather than reading the property's state.
	 */
	private class DisableStatusChangeListener implements IStringEventListener {

		@Override
		public void onEvent(final String propertyID)
		{
			// Events may arrive on a non-UI thread, so the widget lookup and change are posted to
			// the display thread.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run()
				{
					// find the control associated with the changed property and toggle
					// its 'enabled'value.
					Control widget = DebugPropertiesCompositeDelegate.findSWTControlOfProperty(fTreeCompositeDisplay, propertyID);
					if (widget != null) {
						widget.setEnabled(!widget.getEnabled());
					}
				}	
			});	
			
		}
	}
	
	private DisableStatusChangeListener fDisableStatusChangeListener = null;
	
	/**
	 * On any property value change, serialises the whole current property set and stores it in the
	 * current session under the selected CPU name; populateViewImpl reads it back through
	 * getActiveSessionData when that CPU is shown again.
	 */
	private class PropertyValueChangeListener implements IStringEventListener {

		@Override
		public void onEvent(String propertyID)
		{
			try
			{
				ConfiguredSession.getInstance().getCurrentSession().setDebugPropertiesSaveString(fDebugProperties.saveSettings(), fCurrentlySelectedCpuName);
			}
			catch (Exception e)
			{
				// Failures such as having no current session are only logged, so the edit stays in
				// the widgets but is not saved.
				Logger.PRINTSTACK(e);
			}
		}
	}
	
	private PropertyValueChangeListener fPropertyValueChangeListener = null;
	
	/**
	 * Set and cleared by the ProgressDialog through the IProgressProvider built in fRunHandler;
	 * the CC31x progress handler forwards percentages to it.
	 */
	private IProgressUpdateListener fUpdateListener = null;
	
/**
	 * The constructor.
	 */
	public MainView() {
		// The preference is read, and its listener registered, before any widget exists, so
		// message handling later sees the current debug-print setting.
		session = ConfiguredSession.getInstance();
		updateDebugPrintPreference();
		setupDebugPrintPreferenceListener();

	}

	
	public Composite getMainComposite()
	{
		return fMainComposite;
	}
	
	/**
	 * The sash starts at 38% of the parent width; both the tree and the scrolled panel attach to
	 * it, so moving it resizes both.
	 */
	private void createSash()
	{
		fSash = new Sash(fMainComposite, SWT.VERTICAL);
		FormData sashFormData = new FormData();
		sashFormData.top = new FormAttachment(0, 0);
		sashFormData.bottom = new FormAttachment(100, 0);
		sashFormData.left = new FormAttachment(38, 0);	// Sash starts at 38%
		fSash.setLayoutData(sashFormData);
		fSash.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Move the sash to where it was dragged.
				((FormData) fSash.getLayoutData()).left =
					new FormAttachment (0, event.x);
				// Force the parent to relayout its children.
				fSash.getParent().layout();
			}
		});
	}
	
	
	/**
	 * Fills from the sash's right edge to the parent's right edge; the expand flags stretch the
	 * content to the viewport until the minimum size set later makes scrollbars appear.
	 */
	private void createScrolledComposite()
	{
		fScrolledComposite = new ScrolledComposite(fMainComposite, (SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL));
		FormData compositeFormData = new FormData();
		compositeFormData.top = new FormAttachment(0, 0);
		compositeFormData.bottom = new FormAttachment(100, 0);
		compositeFormData.left = new FormAttachment(fSash,0); 
		compositeFormData.right = new FormAttachment(100, 0);
		fScrolledComposite.setLayoutData(compositeFormData);

		// Expand both horizontally and vertically
		
		fScrolledComposite.setExpandHorizontal(true);
		fScrolledComposite.setExpandVertical(true);
	}

	/**
	 * Disposes the previous panel and creates an empty one as the scrolled content; every rebuild
	 * path starts here.
	 */
	private void createBaseComposites()
	{		
		if (fTreeCompositeDisplay != null) 			
			if (!fTreeCompositeDisplay.isDisposed())
			{
				// Listeners on the old debug properties are detached before the widgets go away,
				// so later property events do not reach disposed controls.
				internalDispose();
				fTreeCompositeDisplay.dispose();
			}
		
		fTreeCompositeDisplay = new Composite(fScrolledComposite, SWT.NONE);
		fTreeCompositeDisplay.setLayout(new GridLayout());
		fScrolledComposite.setContent(fTreeCompositeDisplay);
		// Computed on the still-empty composite; configureScrollbarSettings recomputes it once
		// content has been added.
		fScrolledComposite.setMinSize(fTreeCompositeDisplay.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		fMainComposite.layout();
	}
	
	private void configureScrollbarSettings()
	{
		// Recomputes the minimum size now that the panel is filled, so scrollbars match the real
		// content.
		fScrolledComposite.setMinSize(fTreeCompositeDisplay.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		ScrollBar verticalBar = fScrolledComposite.getVerticalBar();
		if (verticalBar != null)
		{
			int maximum = verticalBar.getMaximum();
			// Scroll steps are 1% and 10% of the bar's maximum; for example, a maximum of 1000
			// gives an increment of 10 and a page increment of 100, and a maximum under 100 gives
			// an increment of 0.
			verticalBar.setIncrement(maximum/100);
			verticalBar.setPageIncrement(maximum/10);
		}
		fTreeCompositeDisplay.layout();
	}
	
	/**
	 * Requires fSash to exist already, because the tree's right edge is attached to it.
	 */
	private void createFilteredTree()
	{
		fFilteredTree = new FilteredTree(fMainComposite, SWT.H_SCROLL
	            | SWT.V_SCROLL, new PatternFilter(), true);
		
		fTreeViewer = fFilteredTree.getViewer();
		// Three levels are expanded whenever the input is set.
		fTreeViewer.setAutoExpandLevel(3);
		
		createTreeSelectionChangedListener();
		
		GridLayout treeFormLayout = new GridLayout();
		treeFormLayout.marginHeight = 5;
		treeFormLayout.marginWidth = 5;
		fFilteredTree.setLayout(treeFormLayout);
		FormData treeFormData = new FormData();
		treeFormData.top = new FormAttachment(0, 0);
		treeFormData.bottom = new FormAttachment(100, 0);
		treeFormData.left = new FormAttachment(0, 0);
		treeFormData.right = new FormAttachment(fSash, 0);
		fFilteredTree.setLayoutData(treeFormData);
		fFilteredTree.setBackground(Display.getDefault().getSystemColor(
                SWT.COLOR_LIST_BACKGROUND));
		fFilteredTree.setInitialText("Type your filter text here...");
	}
	
	private ViewContentProvider getNewViewContentProvider()
	{
		// A new provider on every call; the field keeps the latest one so the selection listener
		// and setDefaultSelection can query it.
		fViewContentProvider = new ViewContentProvider();
		return fViewContentProvider;
	}
	
	private ViewLabelProvider getNewViewLabelProvider()
	{
		fViewLabelProvider = new ViewLabelProvider();
		return fViewLabelProvider;
	}
	
	/**
	 * Resetting providers and input rebuilds the tree's contents; refresh relies on the selection
	 * being empty afterwards so that setDefaultSelection runs.
	 */
	private void initFilteredTreeViewer () {
		
		fTreeViewer.setContentProvider(getNewViewContentProvider());
		fTreeViewer.setLabelProvider(getNewViewLabelProvider());
		fTreeViewer.setInput(getViewSite());
		Tree tree = fTreeViewer.getTree();
		if(tree.isDisposed())
			return;
		Composite comp = tree.getParent();
        try{
                comp.setRedraw(false);
        }finally{
                comp.setRedraw(true);
        }
        
	    // Both calls clear the selection, so the next selection always differs from none.
	    fTreeViewer.setSelection(null);
	    fTreeViewer.getTree().deselectAll();
	}
	
	/**
	 * Each rebuild adds one more listener to the tree; every listener reads the field when the
	 * event fires, so focus always goes to the current panel.
	 */
	private void createFocusListener()
	{
		if (fTreeViewer.getControl() != null)
			fTreeViewer.getControl().addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					if (fTreeCompositeDisplay != null) { 
						fTreeCompositeDisplay.setFocus();
					}
				}
			});
	}

	
	/**
	 * Attached once, in createFilteredTree; all panel rebuilds triggered by the user start here.
	 */
	private void createTreeSelectionChangedListener()
	{
		fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection sel = (IStructuredSelection) selection;
					// The cast assumes every tree element is a TreeParent, as produced by
					// ViewContentProvider.
					TreeParent node = (TreeParent) sel.getFirstElement();
					if (node != null) {
						node.getParent();
						String label = node.getName();
						if (!fViewContentProvider.isSpecialHandle()) {
							int coreNum=node.getCoreNum();
							// In normal mode a rebuild happens only when the label or the core
							// differs from the cached pair; for example, reselecting "Programs" on
							// core 0 does nothing.
							if ((!label.equals(fPreviousTreeNodeSelectionLabel)) 
									||(coreNum != fPreviousTreeNodeSelectionNum)) { 
								MainView.this.setPartName(label);
								populateView(label,coreNum);
								// The cache is written after populateView because populateViewImpl
								// clears it during the rebuild.
								fPreviousTreeNodeSelectionLabel = label;
								fPreviousTreeNodeSelectionNum = coreNum;
							}
						} else { // special hard-coded views of the debuggerless session
							// Debuggerless views rebuild on every selection, even of the same
							// label, but only while a debuggerless session is active.
							DebuggerlessSession session = DebuggerlessSession.getInstance();
							if (session.getActiveSession() != null) {
								populateSpecialView(label);
								fPreviousTreeNodeSelectionLabel = label;
								fPreviousTreeNodeSelectionNum = -1;
							}
						}
					}
				}
			}
		});
	}
	
	
	/**
	 * Returns the children of a group or node and null for any other property, which marks a leaf.
	 */
	private IProperties getProperties(IProperty currentProperty)
	{
		IProperties properties = null;
		if (currentProperty instanceof IGroup)
			properties =((IGroup)currentProperty).getChildren();
		else if (currentProperty instanceof INode)
			properties = ((INode)currentProperty).getChildren();
		return properties;
	}
	
	/**
	 * Depth-first search by name: each property's subtree is searched before its next sibling, so
	 * a nested match beats a later top-level one; returns null when nothing matches or the list is
	 * empty.
	 */
	private IProperty getSpecifiedProperty(String label, IProperties props)
	{	
		IProperty found = null;
		for(int i = 0; i<props.getCount(); i++)
		{
			String tempName = props.getProperty(i).getName();
			if(tempName.equals(label))
				found = props.getProperty(i);
			else if(getProperties(props.getProperty(i)) != null && (getProperties(props.getProperty(i)).getCount()>0))
			{
				found = getSpecifiedProperty(label, getProperties(props.getProperty(i)));
			}
			if (found != null)
				break;
		}
		return found;
	}
	

	private void resetCachedTreeNodeSelection(){
		fPreviousTreeNodeSelectionLabel = "";
		fPreviousTreeNodeSelectionNum = -1;
	}

	/**
	 * Rebuilds the panel for one CPU; the order is base composites first, then properties, so
	 * every widget is created inside the fresh panel.
	 */
	private void populateViewImpl(String label, int coreNum) {
		
		createBaseComposites();
		createFocusListener();

		resetCachedTreeNodeSelection();

		try {
			// A new properties manager is created on every rebuild; internalDispose drops the
			// previous reference.
			fDebugPropertiesManager = CCEPropertiesEngine.createInstance();
			Logger.PRINTLN("coreNum = " + coreNum);
			// An index outside the CPU list throws, which the outer catch turns into
			// fDebugProperties being null and the instructions panel.
			IDspTask cpu = DebugServerConfigurer.getInstance().getCpus().get(coreNum);
		    createTitleLabelComposite(label, cpu.getPartnum() + " - " + cpu.getFullPathName() );
			// The static CPU name set here is later read by the save listener, the program list
			// and button scripts.
			fCurrentlySelectedCpuName = cpu.getName();
			fDebugProperties = null;

			// Properties are fetched only for a configured debug server; otherwise
			// fDebugProperties stays null and instructions are shown.
			if(DebugServerConfigurer.getInstance().isConfigured() )
			{
				
				Map <String,String> attribMap = new HashMap<String, String>();
				attribMap.put("partnum", cpu.getPartnum());
				fDebugProperties = fDebugPropertiesManager.getDebugPropertiesWithAttribute(cpu.getFullPathName(), cpu.getTargetType(),  attribMap);
				if(ConfiguredSession.getInstance().getCurrentSession()!=null)
				{
					try{
						// Restore the debug properties saved for the selected cpu
						ActiveSessionData sessionData = ConfiguredSession.getInstance().getCurrentSession().getActiveSessionData(fCurrentlySelectedCpuName);
						String savedSettings = sessionData.getSavedDebugPropertiesString();

						// Saved settings win; an empty or missing string falls back to defaults.
						if (savedSettings != null && savedSettings.length() != 0)
						{
								fDebugProperties.loadSettings(savedSettings);
						} 
						else
							fDebugProperties.restoreDefault();
						// Applied after loading, so these two settings override whatever the saved
						// string held.
						DebugPropertiesSetter.getInstance().setPreferedLoadVerification(fDebugProperties);
						DebugPropertiesSetter.getInstance().setAutoRunOnRestart(fDebugProperties, false);
					} catch (NullPointerException e){
						
						// A NullPointerException here, such as no session data for this CPU, runs
						// the purge-settings command instead of only being logged.
						IHandlerService  handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class );
		                handlerService.executeCommand("com.ti.uniflash.commands.PurgeSettings", null);
		           
					} catch (Exception e){
						Logger.PRINTSTACK(e);
					}
				}
			}
		} catch (Exception e) {
			fDebugProperties = null;
			Logger.PRINTSTACK(e);
		}
		
		// A null label, as passed by refresh, always leads to the instructions panel.
		if (label != null && fDebugProperties != null) {
			IProperty curProp = getSpecifiedProperty(label, fDebugProperties.getRootMenuElements());
			if(curProp != null)
			{				
				// Nodes and groups that have children show their children; a property without
				// children is shown by itself.
				if((curProp instanceof INode) && (getProperties(curProp).getCount() > 0))
				{
					setupDebugPropertiesComposite(((INode)curProp).getChildren());
				}
				else if ((curProp instanceof IGroup) && (getProperties(curProp).getCount() > 0))
				{
					setupDebugPropertiesComposite(((IGroup)curProp).getChildren());
				}
				else
					setupDebugPropertiesComposite(curProp);
			}
			else if (label.compareTo("Programs")== 0)
				setupMultiLoadComposite();
			configureScrollbarSettings();
		} else {
			// Only repaints the tree; its entries stay as they are.
			clearTreeViewer();
			showInstructionsInMainCompositeDisplay(fScrolledComposite);
		}
	}
	
	private void clearTreeViewer()
	{
		fFilteredTree.redraw();
	}
	
	
	
	/**
	 * Selecting with reveal fires the selection listener, which builds the panel for the default
	 * node; no default node leaves the panel as is.
	 */
	private void setDefaultSelection()
	{
		TreeParent defaultSelectNode = fViewContentProvider.getDefaultNode();

		if (defaultSelectNode != null)
		{
			StructuredSelection structuredSelections = new StructuredSelection(defaultSelectNode);
			fTreeViewer.setSelection(structuredSelections, true);
		}	
	}

	/**
	 * Registered on the base session each time a properties composite is built, and removed in
	 * internalDispose, so session updates rebuild the cached node.
	 */
	private SessionUpdatedListener fSessionUpdatedListener = new SessionUpdatedListener() 
	{
		@Override
		public void onSessionUpdated()
		{
			updateViewAtSessionChange();
		}
	};
	
	/**
	 * Requires non-null fDebugProperties; its only caller runs after populateViewImpl has checked
	 * that.
	 */
	private void setupMainViewListeners()
	{
		fDisableStatusChangeListener = new DisableStatusChangeListener();
		fDebugProperties.onDisableStatusChanged().addIStringEventListener(fDisableStatusChangeListener); 
		fPropertyValueChangeListener = new PropertyValueChangeListener();
		fDebugProperties.onPropertyValueChanged().addIStringEventListener(fPropertyValueChangeListener);
		if (fSessionUpdatedListener != null && ConfiguredSession.getInstance() != null
				&& ConfiguredSession.getInstance().getCurrentSession() != null)
			ConfiguredSession.getInstance().getCurrentSession().getBaseSession().addSessionUpdatedListener(fSessionUpdatedListener);
	}
	
	/**
	 * Same skeleton as populateViewImpl but with no CPU: the tree is reloaded first, and the title
	 * carries no CPU path.
	 */
	private void populateSpecialView(String sessionType)
	{
		initFilteredTreeViewer();
		createBaseComposites();
		createFocusListener();
		resetCachedTreeNodeSelection();
		
		try
		{
			if (sessionType != null)
			{
				createTitleLabelComposite(sessionType, null);
				setupMainViewSpecialComposite(sessionType);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Runs even after an exception, so the scroll settings always match whatever was built.
		configureScrollbarSettings();
	}
	
	
	/**
	 * Just before the new, open or save CCXML commands run, copies the debuggerless property store
	 * into InternalStates; the other callbacks do nothing.
	 */
	private IExecutionListener cmdExecListner = new IExecutionListener(){

			@Override
			public void preExecute(String arg0, ExecutionEvent arg1) {
				if (arg0.compareTo("com.ti.uniflash.commands.NewCCXML") ==0 ||
						arg0.compareTo("com.ti.uniflash.commands.OpenCCXML") ==0 ||
						arg0.compareTo("com.ti.uniflash.commands.SaveCCXML") ==0 ){
					System.out.println("+++++++++++++++++++++++++++ public void preExecute(String arg0, ExecutionEvent arg1) ");
					InternalStates.INSTANCE.setPropStore(DebuggerlessSession.getInstance().getPropertyStore());

				}
				
			}

			@Override
			public void postExecuteSuccess(String arg0, Object arg1) {
				
			}

			@Override
			public void postExecuteFailure(String arg0,
					ExecutionException arg1) {
				
			}

			@Override
			public void notHandled(String arg0, NotHandledException arg1) {
				
			}};	
	
	/**
	 * Chooses among three panels by view name: the flash-servers panel, the CC31x setup and
	 * control panel, or, for any other name, a form for the configuration file of that name.
	 */
	private void setupMainViewSpecialComposite(String viewType)
	{
		if (viewType.compareTo("Flash Servers Configuration") == 0)
		{
			Composite specialComposite = new Composite(fTreeCompositeDisplay, SWT.NONE);
			fSpecialComposite = MainViewSpecialComposite.CreateMainViewSpecialComposite(specialComposite, viewType, SWT.NONE);
			// Sized from the current panel size, which is known because the base composite was
			// laid out before this call.
			fSpecialComposite.setDefaultSize(fTreeCompositeDisplay.getSize());
			fSpecialComposite.initComposite();
			specialComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL| GridData.FILL_VERTICAL));
		}
		else
		{
			// Marks InternalStates active and loads it from the property store; a failing load is
			// ignored and the panel is still built.
			InternalStates.INSTANCE.setActive(true);
			try
			{
					InternalStates.INSTANCE.setPropStore(DebuggerlessSession.getInstance().getPropertyStore());
			} 
			catch (Exception e1)
			{
				
			}
			// When the store changes, InternalStates is reinitialised and the whole view
			// refreshed.
			DebuggerlessSession.getInstance().setPropStoreChangedListener( 
				new IPropertyStoreListener(){

					@Override
					public void onPropertyStoreChanged() {
						InternalStates.INSTANCE.initPropStore(DebuggerlessSession.getInstance().getPropertyStore());
						refresh();
						
					}});
			ICommandService service=getSite().getService(ICommandService.class);
			service.addExecutionListener(cmdExecListner);
			if (viewType.compareTo(CC31X_SETUP_AND_CONTROL) == 0){
				// The callbacks are set up before the handlers below are installed on the same
				// singleton.
				UserOperationsHandler.INSTANCE.setupCallbacks();
				Group ownerInfo = new Group(fTreeCompositeDisplay, SWT.NONE);
			     GridLayout gridLayout = new GridLayout();        
			     ownerInfo.setLayout(gridLayout);  
			     GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
			     gridData.horizontalSpan = 2;
			     ownerInfo.setLayoutData(gridData);  

				ControlsCompositeGenerator ccg = new ControlsCompositeGenerator(ownerInfo);
				// Runs an operation inside a modal ProgressDialog; the provider hands the dialog's
				// listener to fUpdateListener so the progress handler can reach it.
				fRunHandler = new IRunOpWithProgress() {
			
					public void run(String task, String subTask, Runnable op) {
						IProgressProvider progProvider = new IProgressProvider() {
							
							@Override
							public void addProgressUpdateListener(IProgressUpdateListener listener)
							{
							
								fUpdateListener = listener;
							
							}
							

							@Override
							public void removeProgressUpdateListener(IProgressUpdateListener listener)
							{
								fUpdateListener =  null;
								
							}
				        };
				        ICancelHandler ch = new ICancelHandler(){

							@Override
							public void setCancelAndWait() {
								// Sets the cancel flag, then blocks on the handler's monitor until
								// it reports not running; the loop around wait copes with wake-ups
								// that come before the operation has stopped.
								UserOperationsHandler.INSTANCE.setCancelFlag();
								synchronized (UserOperationsHandler.INSTANCE) {
									 try {
										 	System.out.println("@@@@@@@@@@@ waiting on users op @@@@@@@@@@@@@@@");
											while (UserOperationsHandler.INSTANCE.isRunning())
												UserOperationsHandler.INSTANCE.wait();
										} catch (InterruptedException e) {
									}
								}
								
							}};
						try {
							// InterruptedException from the dialog is reported on the console as a
							// cancelled operation.
							new ProgressDialog(task, subTask, op, progProvider, ch);
						} catch (InterruptedException e) {
							e.printStackTrace();
							UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println(
									"Operation Canceled: " + e.getMessage());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
			
				};
				ccg.setRunWithProgHandler(fRunHandler);
				// A system colour, owned by the display, so it needs no disposal.
				final Color blue = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
				UserOperationsHandler.INSTANCE.setMessagesHandler( new IMessagesHandler() {

					@Override
					public void process(int lvl, final String messages, boolean modal)
					{
						int swtStyle = SWT.ICON_INFORMATION; 
						// Levels map as -1 debug (printed only while the debug-print preference is
						// on), 0 info, 1 warning, 2 error, 3 fatal; any other level prints
						// nothing. For example, level 1 prints a "WARNING:" line and chooses the
						// warning icon.
						switch (lvl) {
						case -1:
							{
								if (fDebugPrintPref){
									UniflashDebugConsole.getInstance().getNewMessageConsoleStream(blue, SWT.NONE).println("DEBUG: " + messages);
									swtStyle = SWT.ICON_INFORMATION;
									
								}
							}
							break;
						case 0:
							{
								UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("INFO: " + messages);
								swtStyle = SWT.ICON_INFORMATION;
							}
							break;
						case 1:
							{
								UniflashDebugConsole.getInstance().getNewWarningConsoleStream().println("WARNING: " + messages);
								swtStyle = SWT.ICON_WARNING;
							}
							break;
						case 2:
							{
								UniflashDebugConsole.getInstance().getNewErrorConsoleStream().println("ERROR: " + messages);
								swtStyle = SWT.ICON_ERROR;
							}
							break;
						case 3:
							{
								UniflashDebugConsole.getInstance().getNewErrorConsoleStream().println("FATAL: " + messages);								
								swtStyle = SWT.ICON_ERROR;
							}
							break;
						default:
							 break;
					
						}
						final int  swtFinalStyle = swtStyle;
						// A modal message also opens a box, even for level -1 with debug printing
						// off; syncExec blocks the calling thread until the box closes.
						if (modal)
							Display.getDefault().syncExec(new Runnable(){
		
								@Override
								public void run() {
									MessageBoxes.createMsgBox(messages, "CC3xxx Flash Tool", swtFinalStyle);
								}});

						}
					});
				UserOperationsHandler.INSTANCE.setProgressHandler( new IProgressHandler() {
				
					public void process(int percentage, String subtask) {
						// Only works while a ProgressDialog has registered its listener;
						// fUpdateListener is null before that and after removal.
						fUpdateListener.onProgressUpdated(percentage, subtask);
					} } );
				
				UserOperationsHandler.INSTANCE.setFileInfoQueryHandler(new IFileInfoQueryHandler() {
				
					public String process(String prop) {
						// Answers a query by looking the value up in the debuggerless session's
						// property store.
						FileInfoQueryProcessor fp = new FileInfoQueryProcessor(prop, DebuggerlessSession.getInstance().getPropertyStore());
						String ret = fp.findValue();
					    System.out.println("IFileInfoQueryHandler, " + prop + " : " +ret);
						return ret;
					}
		
				});
				
				UserOperationsHandler.INSTANCE.setFileInfoUpdateHandler(new IFileInfoUpdateHandler() {
					
					public void process(String prop, String value) {
						FileInfoUpdateProcessor fp = new FileInfoUpdateProcessor(prop, value);
						fp.setValue();
					    System.out.println("IFileInfoUpdateHandler, " + prop + " : " +value);
					}
					
				});
				ccg.setGuiRefreshListener(new IGUIRefreshListener(){
					public void requestRefresh() {
						refresh();
						
					}});
				// Generation runs last, after every handler and listener it may call is in place.
				ccg.generate();
			}else
			 {

				try{
					// Any other view name is taken as a configuration file name.
					final String filename = viewType;
					Button delete = CompositeGenerationTools.createButton(fTreeCompositeDisplay, SWT.PUSH, "Delete",1,1);
					delete.addSelectionListener(new SelectionListener(){

						@Override
						public void widgetSelected(SelectionEvent arg0) {
							Runnable r =  new Runnable(){
								public void run() {
									try {
											UserOperationsHandler.INSTANCE.removeFileFromList(filename);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} };
								// Removal runs under the progress dialog, then the view refreshes
								// to show the shortened file list.
								fRunHandler.run("deleting " + filename , "deleteing",  r);
								refresh();
							
							
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent arg0) {
							
						}});
					
					// System files keep a disabled Delete button.
					if (ConfigurationFilesParser.instance().findConfigObj(filename).isSystemFile())
					{
						delete.setEnabled(false);
					}
					Group ownerInfo = new Group(fTreeCompositeDisplay, SWT.NONE);
				     GridLayout gridLayout = new GridLayout();        
				     ownerInfo.setLayout(gridLayout);  
				     GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
				     gridData.horizontalSpan = 2;
				     ownerInfo.setLayoutData(gridData);  

					CC3xxxCompositeGenerator gen = new CC3xxxCompositeGenerator(ownerInfo);
					ConfigurationFilesParser cp = ConfigurationFilesParser.instance();
					PropertiesRepo repo = cp.generateRepo(filename);
					// The form is built from a repository generated for this file plus the file's
					// own properties.
					gen.setupWithParameter(repo,  cp.findConfigObj(filename).getProperties());
				fTreeCompositeDisplay.pack();
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
		}
	}

	private void updateDebugPrintPreference()
	{	
		// Read from the plug-in preference store; the listener below keeps it current.
		fDebugPrintPref = Activator.getDefault().getPreferenceStore().getBoolean(PreferencePage1.debugPrint);
		System.out.println("fDebugPrintPref = " + fDebugPrintPref);

	}
	
	private void setupDebugPrintPreferenceListener()
	{
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().compareTo(PreferencePage1.debugPrint) == 0)
				{
					// The cast assumes the preference store reports this value as a Boolean.
					fDebugPrintPref = (Boolean) event.getNewValue();
					System.out.println("fDebugPrintPref = " + fDebugPrintPref);
				}
			}
		});
	}
	/**
	 * Core -1 builds the panel for every CPU from the last down to index 0; each build replaces
	 * the previous one, so with three CPUs it builds 2, then 1, then 0, and the panel and selected
	 * CPU name end up on core 0.
	 */
	private void populateView( String label, int coreNum){
		 final String labelStr = label;
		 final int coreNumInt = coreNum;
		 Runnable populateViewProc = new Runnable() {

			@Override
			public void run()
			{
				if (coreNumInt == -1)
				{
					int numOfCores = DebugServerConfigurer.getInstance().getCpus().size();
					for (int i = numOfCores-1; i >= 0; i--){
						populateViewImpl(labelStr ,i);				
					}
				} else {
					populateViewImpl(labelStr ,coreNumInt);
				}
			}
		 };
		 // Runs synchronously on the current display thread while showing a busy cursor.
		 BusyIndicator.showWhile(
			        Display.getCurrent(),populateViewProc);
		 
		
	}
	
	private void setupMultiLoadComposite()
	{		
		Composite multiLoadComposite = new Composite(fTreeCompositeDisplay, SWT.NONE);
		
		// Uses the CPU name that populateViewImpl set earlier in the same rebuild.
		fMultiLoadComposite = new MultiLoadComposite(multiLoadComposite, fCurrentlySelectedCpuName);
		
		fMultiLoadComposite.setDefaultSize(fTreeCompositeDisplay.getSize());
		
		fMultiLoadComposite.initComposite();
		
		multiLoadComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL	| GridData.FILL_VERTICAL));
	}

	/**
	 * Replaces the scrolled content with a new instructions panel; the old panel is disposed later
	 * by createBaseComposites, not here.
	 */
	private void showInstructionsInMainCompositeDisplay(Composite comp) {
		initFilteredTreeViewer();
		
		// Only the previous instructions panel is disposed, so repeated calls do not pile up
		// instruction widgets.
		if (fInstructionsComposite != null)
			fInstructionsComposite.getComposite().dispose();
		Composite instructionsComposite = new Composite(comp, SWT.NONE);
		fInstructionsComposite = new InstructionsComposite(instructionsComposite);
		fInstructionsComposite.getComposite(); 
		
		fScrolledComposite.setContent(instructionsComposite);

		instructionsComposite.setLayout(new GridLayout());
		instructionsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
                | GridData.FILL_VERTICAL));
		// A minimum width of 0 lets the panel shrink horizontally; only its height produces a
		// vertical scrollbar.
		fScrolledComposite.setMinSize(0, instructionsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		instructionsComposite.layout();
		instructionsComposite.setFocus();
		
		final Composite c = instructionsComposite;
		final FocusAdapter treeFocus = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// Earlier listeners outlive their panels, so focus is forwarded only while the
				// panel still exists.
				if (!c.isDisposed()) {
					c.setFocus();
				}
			}
		};
		fTreeViewer.getControl().addFocusListener(treeFocus);
		// Each call adds one focus listener and one dispose listener; all are released only when
		// the tree control is disposed.
		fTreeViewer.getControl().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				fTreeViewer.getControl().removeFocusListener(treeFocus);
			}
		});
	}
	
	/**
	 * Accepts either a property list or a single property; the assert is checked only when
	 * assertions are enabled.
	 */
	private void setupDebugPropertiesComposite(Object o)
	{
		assert (o instanceof IProperties) || (o instanceof IProperty);
		
		// The view detaches from the old delegate before replacing it, so button presses reach the
		// view only from the current panel.
		if (fDebugPropertiesComposite != null)
			fDebugPropertiesComposite.removePropertyChangeListener(this);
		
		if (o instanceof IProperties)
		{
			fDebugPropertiesComposite = new DebugPropertiesCompositeDelegate(fTreeCompositeDisplay, fDebugProperties, (IProperties)o);
		}
		else if (o instanceof IProperty)
		{
			fDebugPropertiesComposite = new DebugPropertiesCompositeDelegate(fTreeCompositeDisplay, fDebugProperties, (IProperty)o);
		}
		
		fDebugPropertiesComposite.addPropertyChangeListener(this);
		// Listeners are attached after the delegate exists, so their events always refer to the
		// properties just shown.
		setupMainViewListeners();
	}	
	
	
	private void createTitleLabelComposite(String label, String cpuFullPath)
	{
		if (label == null)
			return;
		
		Composite labelComposite = new Composite(fTreeCompositeDisplay, SWT.NONE);
		
		GridLayout labelCompositeLayout = new GridLayout();
		labelCompositeLayout.numColumns = 2;
		labelComposite.setLayout(labelCompositeLayout);
		GridData gridData = new GridData(3);
		gridData.horizontalSpan = 1;
		

		Label titleLabel = new Label(labelComposite, SWT.NONE);
		String titleContent;
		// Shows the label alone when no CPU text is given or it equals the label; otherwise "label
		// < text >", for example "Programs" with "P - a/b" gives "Programs < P - a/b >".
		if(cpuFullPath == null)
			titleContent = label;
		else if (label.compareTo(cpuFullPath) == 0)
			titleContent = label;
		else
			titleContent = label + " < " + cpuFullPath + " >";
		titleLabel.setText(titleContent);
		Font labelFont = titleLabel.getFont();
		// A 10-point bold copy of the label's first font; SWT fonts created in code must be
		// disposed, so it is released together with the label.
		Font newFont = new Font(labelFont.getDevice(),
				labelFont.getFontData()[0].getName(), 10, SWT.BOLD);
		titleLabel.setFont(newFont);
		titleLabel.addDisposeListener(e -> newFont.dispose());
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// The order matters: the FormLayout goes on first, and the sash is created before the tree
		// and the scrolled panel because both attach to it.
		fMainComposite = parent;
		fMainComposite.setLayout(new FormLayout());
		
		createSash();
		createFilteredTree();
		
		initFilteredTreeViewer();
		
		createScrolledComposite();
		
		// The view opens showing instructions until a node is selected.
		showInstructionsInMainCompositeDisplay(fScrolledComposite);
	    
		session.addConfiguredSessionListener( new ICCXMLListener() {

			@Override
			public void ccxmlChanged() {
				// A CCXML change resets the cached core to -1 before the refresh; populateView
				// reads -1 as all cores.
				MainView.this.fPreviousTreeNodeSelectionNum = -1;
				refresh();
			}});
		
		DebuggerlessSession.getInstance().addListener(new IDebuggerlessSessionListener(){

			@Override
			public void activate(String infoText)
			{
		        // Deactivation only clears the active flag; the panel keeps its content until the
		        // next rebuild.
		        refresh(); // a refresh will eventually result in a populateSpecialView
			}

			@Override
			public void deactivate() {
				InternalStates.INSTANCE.setActive(false);
			}});
	}
	
	/**
	 * Chooses the debuggerless panel whenever such a session is active; otherwise the per-CPU
	 * panel.
	 */
	private void refreshTreeCompositeDisplay(String label, int coreNum)
	{
		DebuggerlessSession session = DebuggerlessSession.getInstance();
		if (session.getActiveSession() != null)
			populateSpecialView(label);
		else 
			populateView(label, coreNum);
	}
	
	
	/**
	 * Reloads the tree, rebuilds the panel with no label, which gives instructions or an empty
	 * special panel, then selects the default node; because that reload cleared the selection, the
	 * default selection drives the real rebuild.
	 */
	private void refresh(){
		initFilteredTreeViewer();

				refreshTreeCompositeDisplay(null, fPreviousTreeNodeSelectionNum);  
				
		fTreeViewer.refresh();

		if(fTreeViewer.getTree().getSelectionCount() == 0)
			setDefaultSelection();

	}
	

	
	public void setFocus() {
		fScrolledComposite.setFocus();
	}



	/**
	 * Only buttons act: the new value is DSS script text, run against the full name of the
	 * selected CPU; other property types are saved through PropertyValueChangeListener instead.
	 */
	@Override
	public void onPropertyChanged(IProperty property, Object newValue) {
		
		if (property instanceof IButton) {
			Logger.PRINTLN("BUTTON: " + property.toString() + " "+ (String)newValue);
			String dssScript = (String)newValue;
			
			DSSScriptExecutor.exec(dssScript, DebugServerConfigurer.getInstance().getCpuFullName(fCurrentlySelectedCpuName));
			// Runs on the UI thread after the script has finished, so the rebuilt panel reflects
			// the script's effects; nothing is rebuilt while no specific core is cached.
			Display.getDefault().syncExec(new Runnable() {
				public void run()
				{
					if (fPreviousTreeNodeSelectionLabel != null &&
							fPreviousTreeNodeSelectionNum != -1) // this will rebuild the main view
						updateViewAtSessionChange();
				}	
			});	
			
		} else if (property instanceof IStringListProperty)  {
			
		} else if (property instanceof IChoiceListProperty) {

		} else if (property instanceof IBooleanProperty) {
			
		}
	}
	
	
	
	/**
	 * Saves the cached pair because the rebuild clears it, then restores it so reselecting the
	 * same node is still skipped and later updates rebuild the same node.
	 */
	private void updateViewAtSessionChange()
	{	
		String tempLabel = fPreviousTreeNodeSelectionLabel;
		int tempCoreNum = fPreviousTreeNodeSelectionNum;

		refreshTreeCompositeDisplay(fPreviousTreeNodeSelectionLabel, fPreviousTreeNodeSelectionNum);
		
		fPreviousTreeNodeSelectionLabel = tempLabel;
		fPreviousTreeNodeSelectionNum = tempCoreNum;
	}
	
	@Override
	public void dispose()
	{
		// Listeners are removed before super.dispose.
		internalDispose();
		
		if (fDebugPropertiesComposite != null)
			fDebugPropertiesComposite.removePropertyChangeListener(this);
		
		super.dispose();
	}
	
	/**
	 * Removes this view's listeners from the current properties and session and disposes the
	 * program list; called before every panel rebuild and on dispose.
	 */
	private void internalDispose(){
		try {
				if (fDebugProperties != null)
				{
					fDebugProperties.onDisableStatusChanged().removeIStringEventListener(fDisableStatusChangeListener);
					fDebugProperties.onPropertyValueChanged().removeIStringEventListener(fPropertyValueChangeListener);
					fDebugProperties = null;
					
				}
				if (fDebugPropertiesManager != null) {
						fDebugPropertiesManager = null;
				}
				if (fMultiLoadComposite != null)
						fMultiLoadComposite.dispose();

				if (fSessionUpdatedListener != null && ConfiguredSession.getInstance() != null
										&& ConfiguredSession.getInstance().getCurrentSession() != null)
				{
					ConfiguredSession.getInstance().getCurrentSession().getBaseSession().removeSessionUpdatedListener(fSessionUpdatedListener);
				}
		} catch(IDisposable.DisposedObjectAccessException e) {
		}
	}

	
	/**
	 * View name that selects the CC31x setup and control panel in setupMainViewSpecialComposite.
	 */
	public static final String CC31X_SETUP_AND_CONTROL = "CC31x Flash Setup and Control";
	
	 /**
	  * Static, so every instance and the static getter share the CPU most recently chosen in
	  * populateViewImpl.
	  */
	 private static String fCurrentlySelectedCpuName=null;
	public static String getCurrentlySelectedCpuName(){return fCurrentlySelectedCpuName;}

}
