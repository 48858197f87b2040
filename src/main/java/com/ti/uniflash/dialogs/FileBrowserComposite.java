package com.ti.uniflash.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * A more general file browser. Contains a text file that allows the users to enter paths or pick from
 * the most recently (MRU) used. Also contains a browse button for ppl who want to choose in a more
 * standard way
 * 
 */
public class FileBrowserComposite
{
    protected Composite comp;
    protected Composite parent;
    protected Combo filePathCombo;
    protected int style;
    protected String fDefaultText;
    protected String comboMRU[];
    protected String[] fFileTypes;
    
    public FileBrowserComposite()
    {
        init(null, SWT.NONE);
    }

    public FileBrowserComposite(Composite parent, int style)
    {
        init(parent, style);
    }

    public void init(Composite parent, int style)
    {
        this.parent = parent;
        this.comp = null;
        this.style = style;
        this.fDefaultText = null;
    }

    public String getText()
    {
        return filePathCombo.getText();
    }

    public void setText(String str)
    {
        filePathCombo.setText(str);
    }

    public void setComboMRU(String[] comboMRU)
    {
        this.comboMRU = comboMRU;
    }

    public void setDefaultText(String defaultText)
    {
        this.fDefaultText = defaultText;
    }

    // TODO: add the color boxes to indicate data entry correct-ness
    public Composite getComposite()
    {
        if (comp != null)
        {
            return comp;
        }
        else if (parent == null)
        {
            return null;
        }
        comp = parent;

        GridLayout layout = new GridLayout(8, true);
        comp.setLayout(layout);

        // file path
        filePathCombo = new Combo(comp, SWT.LEFT);
        GridData filePathTextdata = new GridData(GridData.FILL_HORIZONTAL);
        filePathTextdata.horizontalSpan = 7;
        filePathCombo.setLayoutData(filePathTextdata);

        if (this.fDefaultText != null)
        {
            this.filePathCombo.setText(fDefaultText);
        }
        if (this.comboMRU != null && this.comboMRU.length != 0)
        {
            // add the MRU entries in reverse order
            for (int i = this.comboMRU.length; i-- > 0; )
            {
                this.filePathCombo.add(this.comboMRU[i]);
            }
        }

        // add file browse button
        Button browseButton = new Button(comp, SWT.PUSH);
        browseButton.setText("Browse");
        GridData browseButtonData = new GridData(GridData.FILL_HORIZONTAL);
        browseButtonData.horizontalSpan = 1;
        browseButton.setLayoutData(browseButtonData);
        browseButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                FileDialog dialog = new FileDialog(parent.getShell(), style);
                String[] supportedFileTypes = getFileTypesStringArray();
                if (supportedFileTypes != null && supportedFileTypes.length > 0)
                {
                    dialog.setFilterExtensions(supportedFileTypes);
                }
                String path = dialog.open();
                if (path != null)
                {
                    filePathCombo.setText(path);
                }
            }
        });
       
        // resize
        comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        comp.getShell().setMinimumSize(comp.getSize());

        return comp;
    }

    /**
     * set the file types (filter extensions) that this composite can browse
     * 
     * @param list
     */
    public void setFileTypesStringArray(String[] list)
    {
        this.fFileTypes = list;
    }

    /**
     * @return the fFileTypes
     */
    protected String[] getFileTypesStringArray()
    {
        return this.fFileTypes;
    }

}
