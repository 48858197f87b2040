package com.ti.uniflash.dialogs;

import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.utilities.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This class implements entries table view as composite.
 *  
 * This is a base class and should be extended by any other specific entries composites.
 *  
 * Main operations supported by this class:<p>
 
 * <li>set the parent of this viewer
 * <li>set the data provider-model provider
 * <li>add/remove entry to/from the table
 * <li>make entries checked/unchecked
 * <li>make appropriate reaction when entries change from the outside
 * <li>provide main functionality of entries table viewer: 
 * 		sorting, comparison, labels (title) providing, selection 
 * <li>add base set of Action Buttons to the Composite
 */

public class EntriesTableComposite {

	protected Composite comp;
	protected Composite parent;
	protected CheckboxTableViewer viewer;
	
	protected EntriesTableComparator comparator;
	protected Point fDefaultSize;
	/** The name of the CPU for which the entries
	 * are shown in this viewer
	 */
	protected String correspondingCpuName;
	/** The model provider object behind this viewer
	 */
	protected EntriesTableModelProvider modelProvider;
	
	protected ArrayList<EntryBase> currentEntries;
		
	protected Composite buttonRowComposite;
	protected Menu popup;
	
	protected String[] fTitles;

	private static final int DEFAULT_SPAN = 5;
	protected static final int margin = 5;

	/**
	 * Sets the default size of the view
	 */
	public void setDefaultSize(Point size){
		fDefaultSize = size;
	}
	
	public EntriesTableComposite(Composite inParent, String[] titles) 
	{
		parent = inParent;
		comp = null;
		fDefaultSize = null;
		fTitles = titles;
		// init must run before initComposite, because createViewer registers with modelProvider.
		// With no CPU name the first configured CPU is used, and an empty CPU list makes get(0)
		// throw.
		init(null);
	}
	
	public EntriesTableComposite(Composite inParent, String cpuName, String[] titles) 
	{
		parent = inParent;
		comp = null;
		fDefaultSize = null;
		fTitles = titles;
		init(cpuName);
	}

	/**
	 * Sets the column titles of the table.
	 */
	public void setTitles(String[] titles)
	{
		fTitles = titles;
	}
	
	/**
	 * Hook for subclasses. It is called from the constructor through init, so an override runs
	 * before the subclass's own field initializers have run.
	 */
	protected EntriesTableModelProvider createModelProvider(String cpuName)
	{
		return new EntriesTableModelProvider(cpuName);
	}
	
	protected void init(String cpuName) 
	{
		if(cpuName == null)
		{
			// Default to the first cpu in the list
			correspondingCpuName = DebugServerConfigurer.getInstance().getCpus().get(0).getName();
			modelProvider = createModelProvider(correspondingCpuName);
		}else
		{
			correspondingCpuName = cpuName;
			modelProvider = createModelProvider(cpuName);
		}
	}
	
	public void dispose()
	{
		if(modelProvider != null)
			modelProvider.dispose();
	}
	
	public Composite initComposite() 
	{
		// Repeated calls return the same composite without building the widgets again. The parent
		// itself is used as the composite, so its layout and size are overwritten.
		if(comp != null)
			return comp;
		comp = parent;
		GridLayout gl = new GridLayout();
		gl.numColumns = DEFAULT_SPAN;
		comp.setLayout(gl);
		// Order matters: setupTable replaces the GridLayout below with a custom layout that reads
		// buttonRowComposite, so setupButtons must run before any layout or size computation.
		// createContextMenu needs the viewer's table from setupTable.
		setupTable(comp);
		setupButtons(comp);
		createContextMenu(comp);
		setupDragAndDropSupport();
		// computeSize here already goes through the custom layout, so the preferred size is the
		// button row plus room for the table.
		if(fDefaultSize == null)
			comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		else
			comp.setSize(fDefaultSize);
		return comp;
	}
	
	protected void setupTable(Composite comp) 
	{
		comparator = new EntriesTableComparator();
		createViewer(comp);
		
		comp.setLayout(new Layout() {
			@Override
			protected Point computeSize(Composite _parent,
										int _wHint,
										int _hHint,
										boolean _flushCache)
			{
				// Preferred width is the button row's width. Preferred height is the button row
				// plus margin plus one inch of table, e.g. 30 + 5 + 96 = 131 px at 96 DPI.
				Point result = buttonRowComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				if (_parent != null) {
					result.x += 0;
					result.y += margin + 1*_parent.getDisplay().getDPI().y;
				}
				return result;
			}
			
			@Override
			protected void layout(Composite _parent, boolean flushCache) {
				if (_parent == null)
					return;
				
				// compute the button row composite size:
				// the buttons sizes are recomputed here rather than cached,
				// since the buttons may change.
				Point buttonSize = buttonRowComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				
				// lay out the table above the button row composite: extend it to fill
				// the whole client area except for the button row.
				Rectangle clientArea = _parent.getClientArea();
				// The table gets whatever height the button row and margin leave, never below 0.
				// For example, a 400 px client area with a 30 px button row gives a 365 px table
				// and puts the row at y = 370.
				int viewerHeight = Math.max(0*_parent.getDisplay().getDPI().y, clientArea.height - buttonSize.y - margin);
				// The button row keeps its preferred width but is clipped to the client width.
				buttonRowComposite.setBounds(new Rectangle(0, viewerHeight + margin, Math.min(clientArea.width - 0, buttonSize.x), buttonSize.y));
				getViewer().getControl().setBounds(new Rectangle(0, 0, clientArea.width - 0, viewerHeight));
			}
		});
	}	
	
	/**
	 * Sorts by the entry data under the title of the selected column.
	 */
	protected class EntriesTableComparator extends ViewerComparator{
		protected int propertyIndex;
		protected static final int DESCENDING = 1;
		protected int direction = DESCENDING;
		
		public EntriesTableComparator() {
			super();
			propertyIndex = 0;
			direction = DESCENDING;
		}
		
		public int getDirection() {
			// direction is 1 (descending, SWT.DOWN) or 0 (ascending, SWT.UP).
			return direction == DESCENDING ? SWT.DOWN : SWT.UP;
		}
		
		public void setColumn(int column) {
			if(column == propertyIndex) {
				// same column selected, reverse the sort
				direction = 1 - direction;
			}
			else {
				// different column selected, set sort order to descending
				propertyIndex = column;
				direction = DESCENDING;
			}
		}
		
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			EntryBase p1 = (EntryBase)e1;
			EntryBase p2 = (EntryBase)e2;
			int rc = 0;
			// Column titles are the keys into entry data, so setTitles after the columns exist
			// changes the sort keys but not the header texts.
			EntryData eData1 =  p1.getEntryData(fTitles[propertyIndex]) ;
			EntryData eData2 = p2.getEntryData(fTitles[propertyIndex]) ;
			// When either entry lacks data for the column, the two compare as equal and the case
			// is only logged.
			if(eData1 != null && eData2 != null) {
				System.out.println();
				switch(eData1.getType()){
				// The type of the first entry decides the comparison. NUMERICAL data must hold a
				// Long on both sides, or the cast throws.
				case NUMERICAL:
					rc = Long.compare((Long)eData1.getData(), (Long)eData2.getData());
					break;
				case STRING:
				case FILE:
					rc = eData1.toString().compareTo(eData2.toString());
					break;
				default:
					rc = 0;
				}
				
				// Negating puts the larger value first.
				if(direction == DESCENDING)
					rc = -rc;
			}
			else
				Logger.PRINTLN("Table Composite: viwer compare, eData1 = " + eData1 + "; eData2 = " + eData2);
			return rc;
		}
	}
	
	protected CheckboxTableViewer createTableViewer(Composite parent, int style) 
	{
		return CheckboxTableViewer.newCheckList(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | style);
	}
	
	protected void createViewer(Composite parent) 
	{	
		viewer = createTableViewer(parent, SWT.NONE);
		viewer.setCheckStateProvider(new ICheckStateProvider()
		{
			public boolean isChecked(Object element) 
			{
				EntryBase entry = (EntryBase)element;
				return entry.checked;
			}
			
			public boolean isGrayed(Object element)
			{
				EntryBase entry = (EntryBase)element;
				return entry.disabled;
			}

		} );
		
		viewer.addCheckStateListener(new ICheckStateListener() 
		{
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				EntryBase entry = (EntryBase)event.getElement();
				// Clicks on a disabled (grayed) entry do not reach the model. The refresh below
				// then rereads isChecked, which reverts the checkbox on screen.
				if(!entry.disabled)
				{
					if(event.getChecked())
						modelProvider.checkTableEntry(entry);
					else
						modelProvider.uncheckTableEntry(entry);
				}
				viewer.refresh();
			}

		} );
			
		viewer.setComparator(comparator);
		final EntriesChangedListener eclistener = new EntriesChangedListener() {
			@Override
			public void entriesChanged(String compositePath) {
				if(compositePath == correspondingCpuName){
					// Reference comparison: the input is rebound only when the model hands out a
					// different list object. Otherwise the same list is just refreshed.
					if(currentEntries != modelProvider.getData()){
						setTableInput();
					}
					viewer.refresh();
				}
			}
		};
		
		modelProvider.addEntriesChangedListener(eclistener);
		// The listener list is static and shared by all model providers, so the listener has to be
		// removed when the parent goes away. Otherwise it keeps receiving notifications for a
		// disposed viewer.
		parent.addDisposeListener(new DisposeListener(){
			@Override
			public void widgetDisposed(DisposeEvent e) {
				modelProvider.removeEntriesChangedListener(eclistener);
				
			}
		});
		
		createColumns(parent, viewer);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(false);
		viewer.setContentProvider(new ArrayContentProvider());
		setTableInput();
	}
	
	protected void setTableInput()
	{
		// The list reference is kept so entriesChanged can detect that the model replaced it.
		currentEntries = modelProvider.getData();
		viewer.setInput(currentEntries);
	}
	
	protected int getColumnAlignmentStyle(int index){
		return SWT.NONE;
	}
	
	protected int getBounds(int index){
		return 100;
	}
	
	protected void createColumns(Composite parent, final CheckboxTableViewer viewer) {
		final TableViewerColumn[] col = new TableViewerColumn[fTitles.length];
		for(int i = 0; i<col.length; i++){
			// Captured copy of i for the label provider below.
			final int j = i;//final loop pointer
			int swtFlags = SWT.NONE;
			swtFlags |= getColumnAlignmentStyle(i);
			col[i] = createTableViewerColumn(fTitles[i], getBounds(i), i, swtFlags);
			col[i].setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					final EntryBase entry = (EntryBase)element;
					// Cell text is looked up by the column title, the same key used for sorting.
					return entry.getProperty(fTitles[j]);
				}
			});
		}
	}

	protected TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber, int swtFlags) 
	{
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, swtFlags);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		column.addSelectionListener(getSelectionAdapter(column, colNumber));
		return viewerColumn;
	}
	
	protected SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) 
	{
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// setColumn must run first, since it decides the direction that is read next.
				comparator.setColumn(index);
				int dir = comparator.getDirection();
				viewer.getTable().setSortDirection(dir);
				viewer.getTable().setSortColumn(column);
				viewer.refresh();
			}
		};
		return selectionAdapter;
	}

	public TableViewer getViewer(){
		return viewer;
	}
	
	protected void refreshTable(){
		viewer.refresh();
		viewer.getTable().setFocus();
	}
	
	public String[] getCheckedComponents()
	{
		// Reflects the viewer's checked state, which comes from EntryBase.checked through the
		// check state provider.
		Object objs[] = viewer.getCheckedElements();
		String[] ret = new String[objs.length];
		for(int i = 0; i < ret.length; i++)
			ret[i] = ((EntryBase)objs[i]).getKey();
		return ret;
	}
	
	public void doAddButton() 
	{
		refreshTable();
	}

	public void doRemoveButton() 
	{
		modelProvider.removeEntries(viewer.getSelection());
		refreshTable();
	}
	
	public void doCheckButton() 
	{
		modelProvider.checkEntries(viewer.getSelection());
		// checkEntries also checks selected disabled entries. This pass unchecks them again, so it
		// has to come after checkEntries.
		uncheckDisabledEntries();
		refreshTable();
	}
	
	public void doUncheckButton() 
	{
		modelProvider.uncheckEntries(viewer.getSelection());
		refreshTable();
	}
	
	public void uncheckDisabledEntries()
	{
		// Each disabled entry found here fires its own model change notification.
		for(int i = 0; i < viewer.getTable().getItemCount(); i++)
		{
			EntryBase e = (EntryBase)viewer.getTable().getItem(i).getData();
			if(e.disabled)
			{
				viewer.setChecked(e, false);
				modelProvider.uncheckTableEntry(e);
			}
		}
	}
	
	protected Composite setupButtons(Composite comp) 
	{
		return setupButtons(comp, DEFAULT_SPAN);
	}
	
	protected Composite setupButtons(Composite comp, final int span) 
	{
		buttonRowComposite = new Composite(comp, SWT.NONE);
		// comp now refers to the button row, so the buttons go into the row and the row is what
		// gets returned.
		comp = buttonRowComposite;
		GridLayout gl = new GridLayout();
		// span is the number of grid columns in the row. Four buttons are added, so the default of
		// 5 keeps them on one line.
		gl.numColumns = span;
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginRight = 0;
		gl.marginLeft = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		comp.setLayout(gl);
		Button addButton = new Button(comp, SWT.PUSH);
		addButton.setText("Add");
		GridData buttonData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonData.horizontalSpan = 1;
		addButton.setLayoutData(buttonData);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doAddButton();
			}
		});
		Button removeButton = new Button(comp, SWT.PUSH);
		removeButton.setText("Remove");
		buttonData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonData.horizontalSpan = 1;
		removeButton.setLayoutData(buttonData);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doRemoveButton();
			}
		});
		Button checkButton = new Button(comp, SWT.PUSH);
		checkButton.setText("Check");
		buttonData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonData.horizontalSpan = 1;
		checkButton.setLayoutData(buttonData);
		checkButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doCheckButton();
			}
		});
		Button uncheckButton = new Button(comp, SWT.PUSH);
		uncheckButton.setText("Uncheck");
		buttonData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonData.horizontalSpan = 1;
		uncheckButton.setLayoutData(buttonData);
		uncheckButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doUncheckButton();
			}
		});
		
		return comp;
	}
	
	protected void setupDragAndDropSupport() 
	{
		// default no implementation
	}

	protected void createContextMenu(Composite comp) 
	{
		popup = createPopupMenu(comp, viewer.getTable());
		// The last argument is looked up by name through reflection. Renaming doAddButton and the
		// others breaks these menu items, and the failure is only logged.
		createMenuItem(popup, SWT.PUSH, "&Add", null, -1, true, "doAddButton");
		createMenuItem(popup, SWT.PUSH, "&Remove", null, -1, true, "doRemoveButton");
		createMenuItem(popup, SWT.PUSH, "&Check", null, -1, true, "doCheckButton");
		createMenuItem(popup, SWT.PUSH, "&Uncheck", null, -1, true, "doUncheckButton");
	}
	/**
	 * Creates a menu to appear when the right mouse button is pressed.
	 * 
	 * @param shell the shell
	 * @return the newly-created menu
	 */
	protected Menu createPopupMenu(Composite shell) 
	{
		Menu m = new Menu(shell.getShell(), SWT.POP_UP);
		// The menu is first attached to the composite and then, in the two-argument overload, also
		// to the owner control.
		shell.setMenu(m);

		return m;
	}
	
	/**
	 * Creates a pop-up menu to appear when the right mouse button is pressed on a control.
	 * 
	 * @param shell the shell
	 * @param owner the owner of the pop-up menu
	 * @return the newly-created menu
	 */
	protected Menu createPopupMenu(Composite shell, Control owner) 
	{
		Menu m = createPopupMenu(shell);
		owner.setMenu(m);
		return m;
	}

	/**
	 * Creates and populates a menu item in the given menu with the given label and other attributes.
	 * The menu item has no accelerator unless an explicit value is given.
	 * If the <code>callback</code> parameter is provided, the public no-argument method of this
	 * object with that name is invoked when the menu item is selected.
	 * 
	 * @param menu the menu into which the newly-created menu item is placed
	 * @param style one of the checkbox, radio, push, cascade or separator style constants
	 * @param label the label for the menu item (may be null)
	 * @param icon the icon for the menu item (may be null)
	 * @param accel the accelerator for the menu item (-1 for none)
	 * @param enabled the enablement state for the menu item
	 * @param callback the method name to invoke when the menu item is selected (may be null)
	 * @return the newly-created menu item
	 */
	protected MenuItem createMenuItem(Menu menu, int style, String label, Image icon, int accel, boolean enabled, String callback) 
	{
		MenuItem mi = new MenuItem(menu, style);
		if (label != null)
			mi.setText(label);
		if (icon != null)
			mi.setImage(icon);
		if (accel != -1)
			mi.setAccelerator(accel);
		mi.setEnabled(enabled);
		if (callback != null) {
			registerCallback(mi, this, callback);
		}
		return mi;
	}
	
	/**
	 * Registers a selection listener on the given menu item which invokes
	 * the public no-argument method with the given name on the handler.
	 * 
	 * @param mi the given menu item
	 * @param handler the handler
	 * @param handlerName the name of the handler method
	 */
	protected void registerCallback(MenuItem mi, final Object handler, final String handlerName) 
	{
		mi.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent ev) {
				try {
					// getMethod finds public methods, inherited ones included, and invoke
					// dispatches dynamically, so subclass overrides of the do-methods are called.
					// A missing or non-public method, or an exception in the handler, is logged
					// and not rethrown.
					Method m = handler.getClass().getMethod(handlerName, null);		
					m.invoke(handler, null);
				} catch (Exception e) {
					Logger.PRINTSTACK(e);
				}
			}
		});
	}
}
