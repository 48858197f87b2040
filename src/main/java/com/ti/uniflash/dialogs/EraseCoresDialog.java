/*
 * A resizable JFace dialog that lists the CPUs reported by the DebugServerConfigurer singleton in
 * a checkbox table, with every row checked at first. The caller passes in an EraseCoresResults,
 * opens the dialog and afterwards reads that object. On OK, the checked rows are copied into it as
 * an IDspTask array and setGoAhead is called; on Cancel, setReturn is called instead.
 */
package com.ti.uniflash.dialogs;

import com.ti.debug.engine.IDspTask;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;

import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

/**
 * 
 * Main dialog window for Erase Cores.
 */
public class EraseCoresDialog extends Dialog
{
    protected Composite comp;
    protected Composite parent;
    protected CheckboxTableViewer viewer;
    protected EraseCoresResults results = null;

    /**
     * Set the parent shell and the results object that receives the user's choice.
     * 
     * @param parent
     *            : parent shell
     * @param results
     *            : receives the checked cores and the dialog outcome
     */
    public EraseCoresDialog(Shell parent, EraseCoresResults results)
    {
        super(parent);
        // Adds resize and maximize to the default shell style so the table can grow.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        this.results = results;
    }

    /**
     * Set up the dialog widgets.
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        this.parent = parent;

        // The base dialog area uses a GridLayout, which is why the children below are given
        // GridData.
        comp = (Composite) super.createDialogArea(parent);

        setupLayout(comp);

        getShell().setText("Erase Cores");

        Label label = new Label(comp, SWT.LEFT);
        GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
        label.setLayoutData(labelData);
        label.setText("Check the cores to be erased:");

        // Must run after comp is assigned, because the table is created inside comp.
        setupViewer();

        return comp;
    }

    /**
     * Set up the corresponding layout.
     * 
     * @param c
     */
    private void setupLayout(Composite c)
    {
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        c.setLayoutData(data);
    }

    /**
     * Set up the table viewer
     */
    private void setupViewer()
    {
        // TODO: change the main style here
        viewer = CheckboxTableViewer.newCheckList(comp,
                SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

        // A single column, 512 pixels wide, that the user can resize and move.
        TableViewerColumn col = createTableViewerColumn("Cores", 512, 0, SWT.NONE);
        col.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                // Every input element is cast to IDspTask, so getCpus must return only such
                // objects or rendering throws ClassCastException.
                IDspTask core = (IDspTask) element;
                return core.getFullPathName();
            }
        });

        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(new ArrayContentProvider());

        // The input is set before setAllChecked, since checking only applies to elements the
        // viewer already holds.
        viewer.setInput(DebugServerConfigurer.getInstance().getCpus());
        
        // set all cores to be checked initially
        viewer.setAllChecked(true);

        // add the layout
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    private TableViewerColumn createTableViewerColumn(String title, int bound, int colNumber, int swtFlags)
    {
        TableViewerColumn viewerColumn = new TableViewerColumn(viewer, swtFlags);
        TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setWidth(bound);
        column.setResizable(true);
        column.setMoveable(true);
        return viewerColumn;
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        if (buttonId == IDialogConstants.OK_ID)
        {
            // If nothing is checked, the array is empty and go-ahead is still set; an element that
            // is not an IDspTask would make toArray throw ArrayStoreException.
            Object[] checkedItems = viewer.getCheckedElements();
            // this is the object to IDspTask array "encapsulation"
            results.setCheckedCores(Arrays.asList(checkedItems).toArray(new IDspTask[checkedItems.length]));
            results.setGoAhead();
        }
        else if (buttonId == IDialogConstants.CANCEL_ID)
        {
            // Button ids other than OK and Cancel leave the results untouched.
            results.setReturn();
        }
        // The base handler runs last, so the results are already recorded when OK or Cancel closes
        // the dialog.
        super.buttonPressed(buttonId);
    }

}
