/*
 * Builds the export settings panel inside a caller-supplied composite: a format and word size
 * choice, start address and length fields, a table of export ranges, and an output file picker.
 * The ranges live in one shared list that is also the table viewer's input, so addRange, the
 * remove button and clearTable each change that list and then refresh the viewer. getComposite
 * must run before addRange or any getter that reads a widget, because it creates every widget and
 * the viewer they use. getFileBrowser may be called earlier, and the browser it creates is the one
 * getComposite later lays out.
 */
package com.ti.uniflash.dialogs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

//Composite widget for the Export Flash Dialog
public class FlashExportComposite
{
	/**
	 * getComposite sets this to the parent itself rather than to a new child composite; null means
	 * the widgets have not been built yet.
	 */
	protected Composite comp;
	protected Composite parent;
	protected Combo formatCombo;
	protected Combo wordSizeCombo;
	protected Text startAdress;
	protected Text rangeLength;
	protected FileBrowserComposite fileBrowser;
	/**
	 * The table viewer uses this list as its input, and getExportRanges returns the same list, so
	 * callers see any later edits.
	 */
	protected List<ExportRange> exportRanges;
    protected TableViewer viewer;

    protected class InvalidRangeParameterException extends Exception{}
    /**
     * Holds one range as the user typed it, with both values kept as strings;
     * FlashExportResults.setRanges converts them to numbers later.
     */
    protected class ExportRange{
    	private String startAddr;
    	private String lenInWords;
    	public ExportRange(String s, String l) throws InvalidRangeParameterException {
    		// Each value must be an optional 0x or 0X followed by one or more hex digits, so
    		// "0x8000" and "ff" pass while "" and "0x" throw; a null argument fails with
    		// NullPointerException from matches.
    		if (!s.matches("(0[Xx]){0,1}[0-9a-fA-F]+") || !l.matches("(0[Xx]){0,1}[0-9a-fA-F]+"))
                    throw new InvalidRangeParameterException();
    		startAddr = s;
    		lenInWords = l;
    	}
    	public String getStartAddr() {
    		return startAddr;
    	}
    	public String getLengthInWords() {
    		return lenInWords;
    	}
    }
	
	public FlashExportComposite(Composite parent)
	{
		this.parent = parent;
		comp = null;
		exportRanges = new ArrayList<ExportRange>();
	}
	
	// Checks if fileBrowser exists and returns reference to fileBrowser
	public FileBrowserComposite getFileBrowser()
	{
		if (fileBrowser == null)
			fileBrowser = new FileBrowserComposite();	
		return fileBrowser;
	}
	
	// Function initializes the composite widget and returns a reference to it
	public Composite getComposite()
	{
		// Repeat calls return the composite already built, so widgets and listeners are created
		// only once.
		if(comp != null) 
			return comp;
		comp = parent;
		GridLayout layout = new GridLayout();	
		comp.setLayout(layout);
		
		// Format and range group
		Group formatGroup = new Group(comp, SWT.NONE);
		layout = new GridLayout(4, true);
		formatGroup.setLayout(layout);
		formatGroup.setText("Format and Range");
		
		// Format combo inside the group 
		Label connectionLabel = new Label(formatGroup, SWT.LEFT);
		connectionLabel.setText("Format: ");
		GridData connectionLabelData = new GridData(GridData.FILL_HORIZONTAL);
		connectionLabelData.horizontalSpan = 1;
		connectionLabel.setLayoutData(connectionLabelData);
		formatCombo = new Combo(formatGroup, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.LEFT);
		GridData comboData = new GridData(SWT.BEGINNING);
		comboData.horizontalSpan = 1;
		formatCombo.setLayoutData(comboData);
		formatCombo.setToolTipText("Choose output format.");
		// Each entry is "." plus the enum name, the exact form that addRange, the format listener
		// and FlashExportResults.getFormatSelectionType compare against.
		formatCombo.add("." + FlashExportResults.ExportFormatType.COFF.name());
		formatCombo.add("." + FlashExportResults.ExportFormatType.BIN.name());
		formatCombo.select(0);
		formatCombo.addSelectionListener(new SelectionListener(){
		       public void widgetDefaultSelected(SelectionEvent arg0) {}
		       public void widgetSelected(SelectionEvent arg0) {
		    	   // Any format change empties the range list. The word size combo is enabled and
		    	   // reset to its first entry only when BIN is chosen; otherwise it is disabled
		    	   // but keeps its text.
		    	   clearTable();
			       if (formatCombo.getText().compareTo("."+FlashExportResults.ExportFormatType.BIN.name()) == 0) {
				    	   wordSizeCombo.setEnabled(true);
			    	   	   wordSizeCombo.select(0);
		    	   	   }
		    	   else
		    	   	   wordSizeCombo.setEnabled(false);
		       }
		});
		
		Label wordsizeLabel = new Label(formatGroup, SWT.RIGHT);
		wordsizeLabel.setText("Wordsize: ");
		GridData wordsizeLabelData = new GridData(GridData.FILL_HORIZONTAL);
		wordsizeLabelData.horizontalSpan = 1;
		wordsizeLabel.setLayoutData(wordsizeLabelData);
		wordSizeCombo = new Combo(formatGroup, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.LEFT);
		GridData wordSizeComboData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		wordSizeComboData.horizontalSpan = 1;
		wordSizeCombo.setLayoutData(wordSizeComboData);
		wordSizeCombo.setToolTipText("Choose the device wordsize.");
		// Each entry is a number followed by a space, which getWordSizeSelection relies on to cut
		// out the number.
		wordSizeCombo.add("8 bits");
		wordSizeCombo.add("16 bits");
		wordSizeCombo.add("32 bits");
		wordSizeCombo.add("64 bits");
		wordSizeCombo.select(0);
		wordSizeCombo.setEnabled(false);
		
		Label startAddressLabel = new Label(formatGroup, SWT.LEFT);
		startAddressLabel.setText("Start Address: ");
		GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
		gdata.horizontalSpan = 1;
		startAddressLabel.setLayoutData(gdata);
		
		startAdress = new Text(formatGroup, SWT.LEFT | SWT.BORDER);
		gdata = new GridData(GridData.FILL_HORIZONTAL);
		gdata.horizontalSpan = 3;
		startAdress.setLayoutData(gdata);
		startAdress.setToolTipText("Type filter text of device or board here.");

		Label rangeLengthLabel = new Label(formatGroup, SWT.LEFT);
		rangeLengthLabel.setText("Length in words: ");
		gdata = new GridData(GridData.FILL_HORIZONTAL);
		gdata.horizontalSpan = 1;
		rangeLengthLabel.setLayoutData(gdata);
		
		rangeLength = new Text(formatGroup, SWT.LEFT | SWT.BORDER);
		gdata = new GridData(GridData.FILL_HORIZONTAL);
		gdata.horizontalSpan = 3;
		rangeLength.setLayoutData(gdata);
		rangeLength.setToolTipText("Input the range for the export.");
		Button addButton = createButton(formatGroup, SWT.RIGHT | SWT.PUSH, "Add Range", 1);
		addButton.setToolTipText("Add the range specified above to the list.");
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
            {
		    	try {
					addRange();
				} catch (InvalidRangeParameterException e1) {
					e1.printStackTrace();
					// The exception is reported to the user here, and because it is thrown before
					// the list changes, a bad range leaves the table as it was.
					MessageBoxes.createMsgBox("Invalid range parameter.", SWT.NONE);
				}
            }
        });
		Button removeButton = createButton(formatGroup, SWT.RIGHT | SWT.PUSH, "Remove Selected Ranges", 1);
		removeButton.setToolTipText("Remove selected ranges from the list.");
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
            {
				ISelection selection = viewer.getSelection();
				if(selection != null && selection instanceof IStructuredSelection) 
				{
					IStructuredSelection sel = (IStructuredSelection) selection ;
					// ExportRange does not override equals, so remove takes out the exact selected
					// objects from the shared list. The refresh afterwards redraws the table from
					// that list.
					Iterator<ExportRange> iterator = sel.iterator() ;
					while(iterator.hasNext()) 
					{
						ExportRange entry = iterator.next();
						exportRanges.remove(entry);
					}
				}
				viewer.refresh();
            }
        });

		
		// The table goes directly into comp between the format group and the path group, because
		// creation order sets the grid order.
		setupExportRangeTable(comp, 1);
		
		Group pathGroup = new Group(comp, SWT.NONE);
		layout = new GridLayout(4, true);
		pathGroup.setLayout(layout);
		pathGroup.setText("Export file path");
		
		// Reuses any browser created earlier through getFileBrowser, keeping settings such as the
		// MRU list applied before this call.
		fileBrowser = getFileBrowser();
		fileBrowser.init(pathGroup, SWT.SAVE);
		fileBrowser.getComposite();
		GridData group1data = new GridData(GridData.FILL_HORIZONTAL);
		pathGroup.setLayoutData(group1data);

		//Set minimum size for dialog
		comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// The shell's minimum size becomes the computed natural size, so the dialog cannot be
		// shrunk below its contents.
		comp.getShell().setMinimumSize(comp.getSize());

		return comp;
	}
	
	public void addRange() throws InvalidRangeParameterException
	{
		// The ExportRange constructor does the validation, so an invalid field throws before the
		// list is touched.
		ExportRange range = new ExportRange(startAdress.getText(), rangeLength.getText());
		// BIN output holds a single range. The list is cleared first, so adding "0x100"/"0x20"
		// after "0x0"/"0x10" leaves only the new row.
		if (formatCombo.getText().compareTo("."+FlashExportResults.ExportFormatType.BIN.name()) == 0)
			exportRanges.clear();
		exportRanges.add(range);
		viewer.refresh();
	}
	
    private void setupExportRangeTable(Composite curComp, int span) 
    {
        viewer = new TableViewer(curComp, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        TableViewerColumn col0 = createTableViewerColumn("Start Address", 128, 0, SWT.NONE);
        col0.setLabelProvider(new ColumnLabelProvider() {
        	@Override
        	public String getText(Object element) {
        		ExportRange entry = (ExportRange) element;
        		return entry.getStartAddr();
        	}
        });
        TableViewerColumn col1 = createTableViewerColumn("Length in words", 128, 0, SWT.NONE);
        col1.setLabelProvider(new ColumnLabelProvider() {
        	@Override
        	public String getText(Object element) {
        		ExportRange entry = (ExportRange) element;
        		return entry.getLengthInWords();
          	}
        });
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(new ArrayContentProvider());
        // The viewer is given the list itself, so later changes appear after a refresh without
        // setting the input again.
        viewer.setInput(exportRanges);
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableData.horizontalSpan = span;
        tableData.verticalSpan = 60;
        viewer.getTable().setLayoutData(tableData);
        
    }
    
    private void clearTable()
    {
    	// Clearing the list and then refreshing keeps the table and exportRanges in step.
    	exportRanges.clear();
    	viewer.refresh();
    }
    
    private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber, int swtFlags) 
    {
        final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, swtFlags);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setWidth(bound);
        column.setResizable(true);
        column.setMoveable(true);

        return viewerColumn;
    }
    
    private Button createButton(Composite curComp, int sytle, String name, int span)
    {
		Button button = new Button(curComp, SWT.PUSH );
		button.setText(name);
		GridData browseButtonData = new GridData(GridData.FILL_HORIZONTAL);
		browseButtonData.horizontalSpan = 1;
		button.setLayoutData(browseButtonData);
		return button;
    }
    
    
    
    public List<ExportRange> getExportRanges()
    {
    	return exportRanges;
    }
    
    public String getFilePath()
    {
    	return fileBrowser.getText();
    }
    
    public long getStartAddr()
    {
    	// Reads the current field text through Results.strToLong, separately from the ranges held
    	// in the table.
    	return Results.strToLong(startAdress.getText());
    }
    
    public long getRangeLength()
    {
    	return Results.strToLong(rangeLength.getText());
    }
    
    public String getFormatSelection()
    {
    	return formatCombo.getText();
    }
    
    public String getWordSizeSelection()
    {
    	// Returns the text before the first space, so "16 bits" gives "16", which the dialog
    	// parses as an integer.
    	return wordSizeCombo.getText().substring(0, wordSizeCombo.getText().indexOf(' '));
    }

}
