/*
 * Shows a live table of flashing devices taken from the central repository, one row per device
 * with MAC, IP, status text, a drawn progress bar and the last update time. The constructor keeps
 * the repository's list, and buildComposite lays out a four-column grid, builds the table viewer
 * across all four columns and adds a button that asks the repository to clear completed devices.
 * Any server message also triggers a refresh, which is queued onto the UI thread before it touches
 * the table. The progress column paints its own cells instead of showing text.
 */
package com.ti.uniflash.dialogs.special;

import com.ti.uniflash.dialogs.MainViewSpecialComposite;
import com.ti.uniflash.utilities.sitara.CentralRepository;
import com.ti.uniflash.utilities.sitara.Device;
import com.ti.uniflash.utilities.sitara.ServerMessageListener;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SitaraFlashDevicesListComposite extends MainViewSpecialComposite {

	public final static String TITLE = "List of Devices";
	
	private TableViewer viewer;
	private List<Device> deviceList;


	public SitaraFlashDevicesListComposite(Composite specialComposite, int style) {
		super();
		
		this.parent = specialComposite;
		// The viewer gets this same list object as its input, so each refresh re-reads whatever
		// elements it holds at that moment.
		deviceList = CentralRepository.getInstance().getListOfDevices();
	}

	@Override
	protected void buildComposite() {
		
		int viewSpan = 4;

		GridLayout layout = new GridLayout(viewSpan, true);
        comp.setLayout(layout);  
        
        // The span of 4 matches the grid's column count, so the table takes a full row and the
        // button wraps to the next row, filling one cell.
        setupTableViewer(4);
        
        Button clearButton = createButton(comp, SWT.LEFT | SWT.PUSH, "Clear Stopped Devices", 1);
        clearButton.setToolTipText("Clear completed devices or devices stopped with error.");
        clearButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				CentralRepository.getInstance().clearCompletedDevices();
				// Selection events already run on the UI thread, so the table is refreshed
				// directly here.
				refresh();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});
	}
	
	/**
	 * Messages can arrive after the widget is gone or before the viewer exists, so both cases are
	 * skipped to avoid an SWT disposed-widget error.
	 */
	private void refresh() {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh();
		}
	}
	private void setupTableViewer(int span) {

		viewer = new TableViewer(comp,  SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		
		
		// The callback may run on a non-UI thread, so it only queues the refresh with asyncExec.
		// The message text is ignored, and any message causes a full table refresh.
		CentralRepository.getInstance().addServerMessageListener(new ServerMessageListener(TITLE) {
			
			@Override
			public void onMsgUpdate(String msg) {
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						try {
							refresh();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
			}
		});
		
		TableViewerColumn macColumn = createTableViewerColumn("Device Mac Addr", 128, 0, SWT.NONE);
		macColumn.setLabelProvider(new ColumnLabelProvider() {
		      @Override
		      public String getText(Object element) {
		        Device entry = (Device) element;
		        return entry.getMacAddr();
		      }
		    });
		


		TableViewerColumn ipColumn = createTableViewerColumn("IP Addr", 128, 0, SWT.NONE);
		ipColumn.setLabelProvider(new ColumnLabelProvider() {
		      @Override
		      public String getText(Object element) {
		        Device entry = (Device) element;
		        return entry.getIP();
		      }
		    });
		
		
		TableViewerColumn statusColumn = createTableViewerColumn("Status", 128, 0, SWT.NONE);
		statusColumn.setLabelProvider(new ColumnLabelProvider() {
		      @Override
		      public String getText(Object element) {
		        Device entry = (Device) element;
		        
		        return entry.getDeviceProgress().getCurrentState();
		      }
		    });

		TableViewerColumn progressColumn = createTableViewerColumn("Progress %", 128, 0, SWT.NONE);
		progressColumn.setLabelProvider(new ProgressLabelProvider(viewer));

		TableViewerColumn timeColumn = createTableViewerColumn("Last Updated Time", 128, 0, SWT.NONE);
		timeColumn.setLabelProvider(new ColumnLabelProvider() {
		      @Override
		      public String getText(Object element) {
		        Device entry = (Device) element;
		        try
		        {
		        	// Any exception from this chain of calls leaves the cell empty instead of
		        	// breaking the table's rendering.
		        	return entry.getDeviceProgress().getLastUpdatedTime().getTime().toString();
		        }
		        catch(Exception e)
		        {
		        	return "";
		        }
		      }
		    });
		
		
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);

		// ArrayContentProvider treats each element of the List as one row, so every Device becomes
		// a TableItem whose columns call the label providers above.
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setInput(deviceList);
        
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.horizontalSpan = span;
		viewer.getTable().setLayoutData(tableData);
	
	}
	
	/**
	 * Creates a resizable, movable column for the table.
	 * @param title
	 *            - title of the column
	 * @param bound
	 *            - width
	 * @param swtFlags
	 *            - style of the column
	 * @return the created column
	 */
	private TableViewerColumn createTableViewerColumn(String title, int bound, int colNumber, int swtFlags) {
		// Every column gets the given width, and the user can resize it or drag it to a new
		// position.
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, swtFlags);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		return viewerColumn;
	}
	
	
	/**
	 * Draws a horizontal bar whose length is proportional to the device's percentage, with the
	 * number drawn over it.
	 */
	private class ProgressLabelProvider extends OwnerDrawLabelProvider {
	    private TableViewer tableViewer;

	    public ProgressLabelProvider(TableViewer tableViewer) {
	      this.tableViewer = tableViewer;
	    }

	    /**
	     * Left empty, so the row size stays at the table's default.
	     */
	    @Override
	    protected void measure(Event event, Object element) {
	    }

	    @Override
	    protected void paint(Event event, Object element) {
	      int percentage = ((Device) element).getDeviceProgress().getPercentageDone();
	      Table table = tableViewer.getTable();
	      int rowIndex = table.indexOf((TableItem) event.item);

	      GC gc = event.gc;

	      // The colour is chosen by precedence: green by default, cyan at exactly 100, and red
	      // whenever the device stopped with an error, even at 100.
	      Color barColor = Display.getDefault().getSystemColor(SWT.COLOR_GREEN);
	      if (percentage == 100) {
	    	  barColor = Display.getDefault().getSystemColor(SWT.COLOR_CYAN);
	      }
	      
	      if (((Device) element).getDeviceProgress().isStoppedWithError()) {
	    	  barColor = Display.getDefault().getSystemColor(SWT.COLOR_RED);
	      }
	      
	      gc.setForeground(barColor);
	      gc.setBackground(Display.getDefault().getSystemColor(
	          SWT.COLOR_WHITE));

	      Rectangle bounds = ((TableItem) event.item).getBounds(event.index);
	      event.setBounds(bounds);

	      // The multiply comes before the divide so integer division does not truncate to zero.
	      // For example, a 129-pixel cell at 50% gives 128 * 50 / 100 = 64 pixels, and 0% gives an
	      // empty bar.
	      int width = (bounds.width - 1) * percentage / 100;

	      // With vertical set to true, the fill fades from the bar colour at the top to white at
	      // the bottom.
	      gc.fillGradientRectangle(event.x, event.y, width, event.height, true);

	      // Width and height are reduced by one so the outline's right and bottom edges stay on
	      // the filled area.
	      Rectangle outline = new Rectangle(event.x, event.y, width - 1,
	          event.height - 1);
	      gc.drawRectangle(outline);

	      gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
	      
	      String text = percentage + "%";
	      Point size = event.gc.textExtent(text);
	      // Centres the text vertically. For example, a 20-pixel row with 14-pixel text gives an
	      // offset of 3, and Math.max keeps the offset at 0 when the text is taller than the row.
	      int offset = Math.max(0, (event.height - size.y) / 2);
	      // The transparent flag keeps the bar visible behind the percentage text.
	      gc.drawText(text, event.x + 2, event.y + offset, true);
	    }
	  }
}
